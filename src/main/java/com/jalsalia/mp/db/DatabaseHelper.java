/*
 * Owns the app's SQLite file "mpapp.db" at schema version 1 and hands table setup to
 * AttachmentDao. A fresh database gets the attachment table created; a version change drops and
 * recreates it, discarding every stored row.
 */
package com.jalsalia.mp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private static Context context;

    private DatabaseHelper(Context context) {
        super(context, "mpapp.db", null, 1);
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AttachmentDao.getInstance(context).createTable(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AttachmentDao.getInstance(context).dropTable(db, true);
        AttachmentDao.getInstance(context).createTable(db, true);
    }


}
