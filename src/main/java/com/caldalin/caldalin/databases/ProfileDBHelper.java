/*
 * Opens profileDB.db and creates the four tables that ProfileBase fills, profile, groups, photos
 * and frends, all with text columns.
 */
package com.caldalin.caldalin.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldalin.caldalin.tags.Tags;

public class ProfileDBHelper extends SQLiteOpenHelper {

    // Конструктор с открытием файла БД
    public ProfileDBHelper(Context context) {
        super(context, "profileDB.db", null, TAGS.versionDB);
    }
    static Tags TAGS = new Tags();

    // Создание таблиц БД
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table profile (" +

                "avatar" + " text," +
                "name" + " text," +
                "about" + " text," +
                "age" + " text" +");"

        );
        database.execSQL("create table groups (" +

                "name" + " text," +
                "photo_url" + " text" +");"

        );
        database.execSQL("create table photos (" +

                "id" + " text, " +
                "url" + " text" + ");"

        );
        database.execSQL("create table frends (" +

                "id" + " text, " +
                "name" + " text, " +
                "avatar_url" + " text" + ");"

        );
    }

    // Обновление БД до новой версии
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the id column to photos only on an upgrade that starts below version 4 and ends
        // exactly at 4: 3 to 4 adds it, while 3 to 5 or 4 to 5 change nothing. Fresh installs get
        // id from onCreate.
        if(oldVersion <4 && newVersion == 4){
            db.execSQL("alter table photos add id text");
        }
    }
}
