/*
 * Opens messagesDB.db with two tables, messages and no_send_messages, both keyed by user_id with a
 * datetime and a message text.
 */
package com.caldalin.caldalin.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldalin.caldalin.tags.Tags;

public class MessagesDBHelper extends SQLiteOpenHelper {

    // Конструктор с открытием файла БД
    public MessagesDBHelper(Context context) {
        super(context, "messagesDB.db", null, TAGS.versionDB);
    }
    static Tags TAGS = new Tags();

    // Создание таблиц БД
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Every column, datetime and is_my included, is declared text, so SQLite stores numbers
        // given to it as text, and sorting by datetime compares strings, where "999" sorts after
        // "1000".
        database.execSQL("create table messages (" +

                "user_id" + " text," +
                "id" + " text," +
                "datetime" + " text," +
                "is_my" + " text," +
                "message" + " text"+");"

        );
        database.execSQL("create table no_send_messages (" +

                "user_id" + " text," +
                "datetime" + " text," +
                "message" + " text"+");"

        );
    }

    // Обновление БД до новой версии
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
