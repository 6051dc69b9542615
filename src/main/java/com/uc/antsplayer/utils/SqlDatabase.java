/*
 * Thin pass-through over an SQLiteOpenHelper. Every query, statement, delete and transaction step
 * goes to the writable database the helper returns at the moment of the call, and close() closes
 * the helper itself.
 */
package com.uc.antsplayer.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runs statements on the helper's writable database. Each call asks the helper for it, so the
 * database opens again after close().
 */
public class SqlDatabase {

    private final SQLiteOpenHelper helper;

    public SqlDatabase(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public Cursor rawQuery(String sql, String[] args) {
        return helper.getWritableDatabase().rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        helper.getWritableDatabase().execSQL(sql);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return helper.getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Call beginTransaction, setTransactionSuccessful and endTransaction in that order on one
     * thread. They reach the same transaction only because the helper hands back its already open
     * database between calls; a close() in between would break the pairing.
     */
    public void beginTransaction() {
        helper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        helper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        helper.getWritableDatabase().endTransaction();
    }

    public void close() {
        helper.close();
    }
}
