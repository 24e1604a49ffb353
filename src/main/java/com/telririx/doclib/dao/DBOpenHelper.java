package com.telririx.doclib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库的升级辅助类
 * Creates every table of the documents database through DaoMaster.OpenHelper. There is only
 * schema version 2, so an upgrade keeps the existing tables and their rows.
 */
public class DBOpenHelper extends DaoMaster.OpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
