package com.common.common.statistic;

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
 * SQLite store of the old events (StatisticsAgent). Rows are StatisticsBeans keyed by uuid; a row
 * without an upload id (upid) has not been sent yet, a row with one belongs to a batch that was
 * sent and not yet confirmed.
 */
public class StatisticsDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "common_statistics.db";
    private static final String TABLE = StatisticsTableCreator.TABLE;
    private static final String COLUMNS = "uuid, event, label, tstamp, date, status, ver, times, du, upid";

    public StatisticsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db, new StatisticsTableCreator());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createTables(SQLiteDatabase db, StatisticsTableCreator creator) {
        db.execSQL(creator.getCreateSql());
    }

    /**
     * Inserts each bean or replaces the row with the same uuid.
     */
    public synchronized void saveAll(Collection<StatisticsBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatisticsBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put("uuid", bean.getUuid());
                values.put("event", bean.getEvent());
                values.put("label", bean.getLabel());
                values.put("tstamp", bean.getTstamp());
                values.put("date", bean.getDate());
                values.put("status", bean.getStatus());
                values.put("ver", bean.getVer());
                values.put("times", bean.getTimes());
                values.put("du", bean.getDu());
                values.put("upid", bean.getUpid());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogUtils.log("COM-StatisticsDbHelper", "saved " + beans.size());
    }

    public synchronized void delete(List<StatisticsBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatisticsBean bean : beans) {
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
    public synchronized List<StatisticsBean> queryFailed(int status) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE
                        + " WHERE status = ? AND upid IS NOT NULL AND upid <> '' ORDER BY tstamp",
                new String[]{String.valueOf(status)});
    }

    /**
     * Unsent rows of the given status recorded under another app version than the current one.
     */
    public synchronized List<StatisticsBean> queryPreviousVersion(int status, int limit, String currentVer) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE
                        + " WHERE status = ? AND (upid IS NULL OR upid = '') AND ver IS NOT NULL AND ver <> ?"
                        + " ORDER BY tstamp LIMIT ?",
                new String[]{String.valueOf(status), String.valueOf(currentVer), String.valueOf(limit)});
    }

    /**
     * Unsent rows of the given status, oldest first.
     */
    public synchronized List<StatisticsBean> queryUnuploaded(int status, int limit) {
        return query("SELECT " + COLUMNS + " FROM " + TABLE
                        + " WHERE status = ? AND (upid IS NULL OR upid = '') ORDER BY tstamp LIMIT ?",
                new String[]{String.valueOf(status), String.valueOf(limit)});
    }

    private List<StatisticsBean> query(String sql, String[] args) {
        List<StatisticsBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                StatisticsBean bean = new StatisticsBean();
                bean.setUuid(cursor.getString(0));
                bean.setEvent(cursor.getString(1));
                bean.setLabel(cursor.getString(2));
                if (!cursor.isNull(3)) {
                    bean.setTstamp(cursor.getLong(3));
                }
                bean.setDate(cursor.getString(4));
                bean.setStatus(cursor.getInt(5));
                bean.setVer(cursor.getString(6));
                if (!cursor.isNull(7)) {
                    bean.setTimes(cursor.getInt(7));
                }
                if (!cursor.isNull(8)) {
                    bean.setDu(cursor.getLong(8));
                }
                bean.setUpid(cursor.getString(9));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
