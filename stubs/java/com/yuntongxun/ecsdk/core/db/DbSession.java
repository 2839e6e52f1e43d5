/* Stand-in for the Yuntongxun ECSDK's core.db.DbSession (the SDK is not served by any registry): one SQLite
   database (android.database.sqlite) whose schema is created from the SchemaProviders given when it opens. */
package com.yuntongxun.ecsdk.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

public class DbSession {

    private final SQLiteDatabase db;
    /** 当前嵌套的事务层数；beginTransaction 返回新的层号 */
    private int depth = 0;

    /**
     * Opens (or creates) the database file at path and runs every provider's create statements.
     */
    public DbSession(String path, SchemaProvider... schemas) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        db = SQLiteDatabase.openOrCreateDatabase(path, null);
        if (schemas != null) {
            for (SchemaProvider schema : schemas) {
                for (String sql : schema.getCreateSql()) {
                    db.execSQL(sql);
                }
            }
        }
    }

    /** Inserts one row; returns its row id, or -1 when the row could not be inserted. */
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    /** Begins a (possibly nested) transaction and returns its level, to pass to the two calls below. */
    public synchronized int beginTransaction() {
        db.beginTransaction();
        return ++depth;
    }

    /** Marks the transaction of that level successful; a level that is not the innermost open one is ignored. */
    public synchronized void setTransactionSuccessful(int index) {
        if (index > 0 && index == depth) {
            db.setTransactionSuccessful();
        }
    }

    /** Ends the transaction of that level: committed when marked successful, rolled back otherwise. A level
     *  below 1 (no transaction was begun) does nothing. */
    public synchronized void endTransaction(int index) {
        if (index > 0 && index == depth) {
            db.endTransaction();
            depth--;
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        return db.compileStatement(sql);
    }

    public Cursor rawQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    /** Number of rows of the table matching where (with ? bound to args); a null where counts every row. */
    public long count(String table, String where, String[] args) {
        return DatabaseUtils.queryNumEntries(db, table, where, args);
    }
}
