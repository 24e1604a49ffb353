package com.telririx.doclib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the notes app's database (DaoManager.DBOLDNAME) for DaoManager's raw reads of its notes
 * and images. The tables belong to the notes app, so nothing is created or changed here. Version 1
 * is the notes app's schema version.
 */
public class JQDBOpenHelper extends SQLiteOpenHelper {

    public JQDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
