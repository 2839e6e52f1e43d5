/*
 * Stores SDK meeting records in a SQLite table named meetings, which is keyed by meetingNo and has
 * a unique index on meetingNoUnlisten. MeetingSchema hands the CREATE_SQL statements to whoever
 * builds the database. A MeetingStorage then writes and reads rows through the DbSession given at
 * construction. It adds rows one at a time or as a batch in one transaction, maps an unlisten
 * number back to its meetingNo, and counts meetings of a given type.
 */
package com.yuntongxun.ecsdk.core.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.storage.BaseStorage;
import com.yuntongxun.ecsdk.core.db.DbSession;
import com.yuntongxun.ecsdk.core.db.SchemaProvider;

import java.util.List;

/**
 * SDK的会议数据的数据库存储类。
 *
 */
public final class MeetingStorage extends BaseStorage
{
    /**
     * SDK的会议管理的数据库表结构描述。
     */
    public static final String[] CREATE_SQL = {
            "CREATE TABLE IF NOT EXISTS meetings ( meetingNo TEXT default ''  PRIMARY KEY , \n" +
                    " meetingNoUnlisten TEXT,  \n" +
                    " listen  INT,\n" +
                    " type  INT,\n"+
                    " reserved1 INT,\n"+
                    " reserved2 TEXT);",
            "CREATE UNIQUE INDEX IF NOT EXISTS meetingsNoIndex ON meetings (meetingNo)",
            "CREATE UNIQUE INDEX IF NOT EXISTS meetingsNoUnlistenIndex ON meetings (meetingNoUnlisten)",
    };

    /**
     * SDK的会议管理的数据库表结构的提供者。
     */
    public static final class MeetingSchema implements SchemaProvider {

        /**
         * Returns the shared CREATE_SQL array itself, so the table, index and column names used by
         * the queries below must stay in step with it.
         */
        @Override
        public final String[] getCreateSql() {
            return CREATE_SQL;
        }
    }

    private final DbSession db;

    public MeetingStorage(DbSession db) {
        this.db = db;
    }

    /**
     * Returns -1 without touching the database when info is null or has no meetingNo. Otherwise it
     * returns whatever db.insert gives back. The reserved1 column is never written here.
     */
    public final long insert( MeetingInfo info) {
            if(info == null || StringUtils.isNullOrEmpty(info.meetingNo)) {
                return -1 ;
            }
            ContentValues values = new ContentValues();
            values.put("meetingNo", info.meetingNo);
            values.put("type", info.type);
            values.put("listen", info.listen);
            values.put("meetingNoUnlisten", info.meetingNoUnlisten);
            values.put("reserved2", info.reserved2);
            return db.insert("meetings", values);
    }

    /**
     * 批量插入会议数据。
     * @param list 待插入的会议数据。
     * @return 是否插入成功。
     */
    public final boolean insertAll(List<MeetingInfo> list) {
        // Starts at -1 so that the finally block still has a value to pass to endTransaction when
        // beginTransaction throws.
        int index = -1;
        try {
            index = db.beginTransaction();
            // An empty list returns false only after the transaction has begun; the finally block
            // still ends it, but setTransactionSuccessful is never called.
            if (list.isEmpty()) {
                return false;
            }
            SQLiteStatement smt = db.compileStatement("INSERT INTO meetings (meetingNo , type , listen , meetingNoUnlisten , reserved2) VALUES (?,?,?,?,?)");
            for (int i = 0; i < list.size(); i++) {
                MeetingInfo meeting = list.get(i);
                smt.bindString(1, meeting.meetingNo);
                smt.bindLong(2, meeting.type);
                smt.bindLong(3, meeting.listen);
                smt.bindString(4, meeting.meetingNoUnlisten);
                smt.bindString(5, meeting.reserved2);
                // A repeated meetingNo breaks the primary key and makes executeInsert throw, as
                // does a null string, because bindString rejects null. Either way the catch
                // returns false and the transaction ends without being marked successful.
                smt.executeInsert();
            }
            db.setTransactionSuccessful(index);
            return true;
        } catch (Exception e) {
            Logger.printErrStackTrace("ECSDK.MeetingStorage", e, "");
            return false;
        } finally {
            db.endTransaction(index);
        }
    }

    /**
     * 根据不公开会议号查询公开会议号。
     */
    public final String findMeetingNoByUnlisten(String meetingNoUnlisten) {
        // 单引号转义，避免拼接的SQL被注入
        String escaped = String.valueOf(meetingNoUnlisten).replace("'", "''");
        // String.valueOf turns a null argument into the text "null", so a null searches for that
        // literal string. An input like O'Neil is sent as 'O''Neil'.
        String sql = "select meetingNo from meetings where meetingNoUnlisten = '" + escaped +"'";
        Cursor cursor = db.rawQuery(sql);
        String result = null;
        // A NULL column never equals a quoted literal, and the unique index allows only one row
        // per non-null value, so at most one row can match. moveToLast simply reads it, or leaves
        // result null when nothing matches.
        if(cursor.moveToLast()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 根据会议类型计算会议数量。
     * @param type 会议类型。
     * @return 符合条件的会议数量。
     */
    public final long countByType(int type) {
        // The int is bound as text; for example, type 2 becomes the condition type=? with the
        // argument "2".
        return db.count("meetings" , "type=?", new String[]{String.valueOf(type)});
    }


}
