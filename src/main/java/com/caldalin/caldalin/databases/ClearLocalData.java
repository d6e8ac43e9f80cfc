/*
 * Resets the app's local data: clear() opens each of the four database helpers in turn, deletes
 * every row while keeping the tables, closes that helper, and then rewrites the GlobalSettings
 * preferences so only two flags remain.
 */
package com.caldalin.caldalin.databases;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.caldalin.caldalin.tags.Tags;

public class ClearLocalData {
    Context context;

    public ClearLocalData(Context context) {
        this.context = context;
    }

    static Tags TAGS = new Tags();
    SharedPreferences sPref;

    // Команда очистки
    public void clear(){
        // If the database file does not exist yet, getWritableDatabase runs the helper's onCreate,
        // so the deletes below find their tables even on a fresh install.
        ProfileDBHelper dbHelperProfile = new ProfileDBHelper(context);
        SQLiteDatabase dbProfile = dbHelperProfile.getWritableDatabase();

        dbProfile.delete("profile", null, null);
        dbProfile.delete("groups", null, null);
        dbProfile.delete("photos", null, null);
        dbProfile.delete("frends", null, null);

        dbHelperProfile.close();

        ContactsDBHelper dbHelperContacts = new ContactsDBHelper(context);
        SQLiteDatabase dbContacts = dbHelperContacts.getWritableDatabase();
        dbContacts.delete("contacts", null, null);
        dbHelperContacts.close();

        MessagesDBHelper dbHelperMessages = new MessagesDBHelper(context);
        SQLiteDatabase dbMessages = dbHelperMessages.getWritableDatabase();
        dbMessages.delete("messages", null, null);
        dbMessages.delete("no_send_messages", null, null);
        dbHelperMessages.close();

        TurnDBHelper dbHelperTurn = new TurnDBHelper(context);
        SQLiteDatabase dbTurn = dbHelperTurn.getWritableDatabase();
        dbTurn.delete("turn", null, null);
        dbHelperTurn.close();

        sPref = context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        // clear() on the editor drops every key before the two puts take effect, so after commit
        // the file holds exactly isFirst=true and IS_SHOW_HINT=false; commit writes synchronously
        // before it returns.
        ed.clear();
        ed.putBoolean("isFirst",true);
        ed.putBoolean("IS_SHOW_HINT",false);
        ed.commit();
    }

}
