/*
 * Caches the contact list in the contacts table of contactsDB.db: save() replaces the whole table
 * with the given MessageModel list, and get() reads every row back into new MessageModel objects.
 * Each call opens its own ContactsDBHelper and closes it before returning, so the two methods
 * share no open connection, only the Context.
 */
package com.caldalin.caldalin.databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldalin.caldalin.models.MessageModel;
import com.caldalin.caldalin.tags.Tags;

import java.util.ArrayList;
import java.util.List;

public class LocalContacts {
    Context context;

    public LocalContacts(Context context) {
        this.context = context;
    }

    static Tags TAGS = new Tags();
    SharedPreferences sPref;

    /**
     * Returns an empty list when the table has no rows, because moveToFirst fails and the loop is
     * skipped; the query has no ORDER BY, so callers get the rows in whatever order SQLite returns
     * them.
     */
    public List<MessageModel> get(){
        List<MessageModel> localMessageModels = new ArrayList<MessageModel>();
        ContactsDBHelper dbHelper = new ContactsDBHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor c = database.query("contacts", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            // The column indices are looked up once, before the loop, and reused for every row.
            int user_idColIndex = c.getColumnIndex("user_id");
            int datetimeColIndex = c.getColumnIndex("datetime");
            int avatarColIndex = c.getColumnIndex("avatar");
            int nameColIndex = c.getColumnIndex("name");
            int last_messageColIndex = c.getColumnIndex("last_message");
            int edit_textColIndex = c.getColumnIndex("edit_text");
            int is_newColIndex = c.getColumnIndex("is_new");
            int is_sendColIndex = c.getColumnIndex("is_send");
            do {
                boolean tempNewBool;
                boolean tempSendBool;
                // is_new and is_send are read as integers where exactly 1 means true, and 0 or any
                // other number gives false.
                if(c.getInt(is_newColIndex)==1){
                    tempNewBool=true;
                }else{
                    tempNewBool=false;
                }
                if(c.getInt(is_sendColIndex)==1){
                    tempSendBool=true;
                }else{
                    tempSendBool=false;
                }
                MessageModel messageModel = new MessageModel(
                        c.getInt(user_idColIndex),
                        c.getString(avatarColIndex),
                        c.getString(nameColIndex),
                        c.getLong(datetimeColIndex),
                        tempNewBool,
                        tempSendBool,
                        c.getString(last_messageColIndex),
                        c.getString(edit_textColIndex)
                );
                localMessageModels.add(messageModel);
            } while (c.moveToNext());
        }
        c.close();
        dbHelper.close();
        return localMessageModels;
    }


    // Сохранение списка контактов в бд
    public void save(List<MessageModel> messageModels){
        // The old rows are deleted first, so an empty list leaves the table empty; each insert
        // commits on its own, so an exception partway through keeps only the rows inserted so far,
        // and the exception does not reach the caller.
        try{
            ContactsDBHelper dbHelperContacts = new ContactsDBHelper(context);
            SQLiteDatabase dbContacts = dbHelperContacts.getWritableDatabase();
            dbContacts.delete("contacts", null, null);
            ContentValues cv = new ContentValues();
            for(int i = 0 ; i<messageModels.size(); i++){
                // One ContentValues is reused for every row, so it is cleared first to carry no
                // value over from the previous model.
                cv.clear();
                cv.put("user_id", messageModels.get(i).user_id);
                cv.put("datetime", messageModels.get(i).datetime);
                cv.put("name", messageModels.get(i).name);
                cv.put("avatar", messageModels.get(i).avatar);
                cv.put("last_message", messageModels.get(i).last_message);
                cv.put("edit_text", messageModels.get(i).edit_text);
                cv.put("is_new", messageModels.get(i).is_new);
                cv.put("is_send", messageModels.get(i).is_send);
                dbContacts.insert("contacts", null, cv);
            }
            dbHelperContacts.close();
        }catch(Exception e){

        }
    }

}
