/*
 * Queues a request string by inserting it as a new row in the "turn" table of the TurnDBHelper
 * database.
 */
package com.caldalin.caldalin.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caldalin.caldalin.databases.TurnDBHelper;

public class TurnRequest {

    Context context;

    public TurnRequest(Context context) {
        this.context = context;
    }

    /**
     * Opens a fresh helper per call and closes it right after the single insert.
     */
    public void add(String request){
        TurnDBHelper dbHelper = new TurnDBHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("request", request);
        db.insert("turn", null, cv);
        dbHelper.close();

    }
}
