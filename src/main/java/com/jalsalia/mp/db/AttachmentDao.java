/*
 * Stores attachment records (id, file name, URL) in a local SQLite table named attachment_info.
 * DatabaseHelper calls createTable and dropTable while it builds or upgrades the database. insert,
 * deleteAll and findById each open the shared writable database through openDatabase, run one
 * statement, and close it again in finally. Exceptions raised inside those try blocks are logged
 * rather than thrown.
 */
package com.jalsalia.mp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;
import com.jalsalia.mp.data.bean.Attachment;

public class AttachmentDao {

    private static AttachmentDao instance;

    private Context context;

    private AttachmentDao(Context context) {
        this.context = context;
    }

    /**
     * The first call fixes the context kept for the process; later calls ignore the context they
     * pass.
     */
    public static AttachmentDao getInstance(Context context) {

        if (instance == null) {
            instance = new AttachmentDao(context);
        }

        return instance;
    }

    /**
     * Logs the message and returns null if the helper cannot open a writable database.
     */
    public SQLiteDatabase openDatabase() {

        SQLiteDatabase database = null;
        try {
            database = DatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        }

        return database;
    }

    public void createTable(SQLiteDatabase database, boolean ifNotExists) {

        // onCreate passes false because a new database has no table yet; onUpgrade passes true
        // right after dropping it.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        database.execSQL("CREATE TABLE " + constraint + "attachment_info (" + //
                "a_id INTEGER," + // 0: id
                "a_name VARCHAR(100)," + // 1: name
                "a_url VARCHAR(200));"); // 2: url
    }

    public void dropTable(SQLiteDatabase database, boolean ifExists) {

        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "attachment_info";
        database.execSQL(sql);
    }

    public void insert(Attachment attachment) {

        SQLiteDatabase database = openDatabase();
        // Array order must match the column list in the insert statement: id, file name, URL.
        Object[] values = new Object[] { //
                attachment.getId(), //
                attachment.getFileName(), //
                attachment.getUrl()//
        };
        try {
            database.execSQL("insert into attachment_info (a_id,a_name,a_url) values (?,?,?)", values);
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public void deleteAll() {

        SQLiteDatabase database = null;
        try {
            database = openDatabase();
            // The always-true condition makes the delete match every row.
            database.execSQL("delete from attachment_info where 1=1");
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    public Attachment findById(int aId) {

        SQLiteDatabase database = openDatabase();
        // select * returns the columns in creation order, a_id, a_name, a_url, and the cursor is
        // handed to Attachment.fromCursor.
        Cursor cursor = database.rawQuery("select * from attachment_info where a_id=?", new String[] { String.valueOf(aId) });
        Attachment attachment = null;
        try {
            // Only the first matching row is used. a_id has no unique constraint, so duplicate ids
            // beyond the first are ignored, and when nothing matches the method returns null.
            if (cursor.moveToNext()) {
                attachment = Attachment.fromCursor(cursor);
            }
        } catch (Exception ex) {
            Logger.e(ex.getMessage());
        } finally {
            // The cursor is closed before the database it came from.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return attachment;
    }
}
