package com.common.common.statistic2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQLite store of the ordered events (StatisticsReporter). Rows are StatisticsBean2s keyed by
 * uuid; a row without an upload id (upid) has not been sent yet, a row with one belongs to a batch
 * that was sent and not yet confirmed.
 */
public class StatisticsDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "common_statistics2.db";
    private static final String TABLE = StatisticsDao2.TABLE;
    private static final String COLUMNS = "uuid, event, label, tstamp, date, status, ver, upid";

    public StatisticsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initDao(db, new StatisticsDao2());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void initDao(SQLiteDatabase db, StatisticsDao2 dao) {
        db.execSQL(dao.getCreateSql());
    }

    /**
     * Inserts each bean or replaces the row with the same uuid.
     */
    public synchronized void saveAll(Collection<StatisticsBean2> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatisticsBean2 bean : beans) {
                ContentValues values = new ContentValues();
                values.put("uuid", bean.getUuid());
                values.put("event", bean.getEvent());
                values.put("label", bean.getLabel());
                values.put("tstamp", bean.getTstamp());
                values.put("date", bean.getDate());
                values.put("status", bean.getStatus());
                values.put("ver", bean.getVer());
                values.put("upid", bean.getUpid());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogUtils.d("COM-Statistics2", "saved " + beans.size());
    }

    public synchronized void deleteAll(List<StatisticsBean2> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatisticsBean2 bean : beans) {
                db.delete(TABLE, "uuid = ?", new String[]{bean.getUuid()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows of the given status that were sent in a batch (have an upid) and are still here.
     */
    public synchronized List<StatisticsBean2> queryFailed(int status) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE
                        + " WHERE status = ? AND upid IS NOT NULL AND upid <> '' ORDER BY tstamp",
                new String[]{String.valueOf(status)});
    }

    /**
     * Unsent rows of the given status recorded under another app version than the given one.
     */
    public synchronized List<StatisticsBean2> queryOtherVersion(int status, int limit, String currentVer) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE
                        + " WHERE status = ? AND (upid IS NULL OR upid = '') AND ver IS NOT NULL AND ver <> ?"
                        + " ORDER BY tstamp LIMIT ?",
                new String[]{String.valueOf(status), String.valueOf(currentVer), String.valueOf(limit)});
    }

    /**
     * Unsent rows of the given status, oldest first.
     */
    public synchronized List<StatisticsBean2> queryByStatus(int status, int limit) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE
                        + " WHERE status = ? AND (upid IS NULL OR upid = '') ORDER BY tstamp LIMIT ?",
                new String[]{String.valueOf(status), String.valueOf(limit)});
    }

    private List<StatisticsBean2> query(String sql, String[] args) {
        List<StatisticsBean2> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                StatisticsBean2 bean = new StatisticsBean2();
                bean.setUuid(cursor.getString(0));
                bean.setEvent(cursor.getString(1));
                bean.setLabel(cursor.getString(2));
                bean.setTstamp(cursor.getLong(3));
                bean.setDate(cursor.getString(4));
                bean.setStatus(cursor.getInt(5));
                bean.setVer(cursor.getString(6));
                bean.setUpid(cursor.getString(7));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
