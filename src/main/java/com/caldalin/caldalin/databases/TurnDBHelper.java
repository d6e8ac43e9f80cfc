/*
 * Opens turnDB.db with one table, turn, which holds a single text column, request; ClearLocalData
 * empties it, and onUpgrade leaves the schema unchanged when Tags.versionDB rises.
 */
package com.caldalin.caldalin.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldalin.caldalin.tags.Tags;

public class TurnDBHelper extends SQLiteOpenHelper {

    // Конструктор с открытием файла БД
    public TurnDBHelper(Context context) {
        super(context, "turnDB.db", null, TAGS.versionDB);
    }
    static Tags TAGS = new Tags();

    // Создание таблиц БД
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table turn ("+

                "request" + " text" +");"

        );
    }

    // Обновление БД до новой версии
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
