/*
 * Opens contactsDB.db, whose single contacts table holds the cached contact rows that
 * LocalContacts writes and reads; the schema version comes from Tags.versionDB, which the other
 * helpers share.
 */
package com.caldalin.caldalin.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldalin.caldalin.tags.Tags;

public class ContactsDBHelper extends SQLiteOpenHelper {

    // Конструктор с открытием файла БД
    public ContactsDBHelper(Context context) {
        super(context, "contactsDB.db", null, TAGS.versionDB);
    }
    /**
     * Static because the constructor's super call may only use static members; it is used here
     * only to supply versionDB.
     */
    static Tags TAGS = new Tags();

    // Создание таблиц БД
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table contacts (" +

                "user_id" + " int," +
                "datetime" + " long," +
                "avatar" + " text," +
                "name" + " text," +
                "is_new" + " int," +
                "is_send" + " int," +
                "last_message" + " text," +
                "edit_text" + " text"+");"

        );
    }

    // Обновление БД до новой версии
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
