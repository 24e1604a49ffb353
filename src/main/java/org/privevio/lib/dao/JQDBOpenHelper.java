package org.privevio.lib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库的升级辅助类
 * Creates every table of the notes database through DaoMaster.OpenHelper. There is only schema
 * version 1, so an upgrade keeps the existing tables and their rows.
 */
public class JQDBOpenHelper extends DaoMaster.OpenHelper {

    public JQDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
