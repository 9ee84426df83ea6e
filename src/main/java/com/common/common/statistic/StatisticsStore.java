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
 * SQLite store of event rows keyed by uuid, shared by the old events (StatisticsDbHelper) and the
 * ordered events (statistic2.StatisticsDbHelper). A row without an upload id (upid) has not been
 * sent yet, a row with one belongs to a batch that was sent and not yet confirmed. The stores
 * differ in their database, table and bean type; times and du are kept where the table has them.
 */
public abstract class StatisticsStore<T extends StatisticsBean> extends SQLiteOpenHelper {

    private final String table;
    private final String columns;

    protected StatisticsStore(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
                              String table, boolean counted) {
        // The version is fixed at 1, so onUpgrade never runs. A table keeps the columns its
        // onCreate gave it.
        super(context, dbName, factory, 1);
        this.table = table;
        // query reads these columns by index: 0 uuid through 7 upid, then 8 times and 9 du. times
        // and du are listed only for tables that have them, since the SELECT fails on a missing
        // column.
        this.columns = "uuid, event, label, tstamp, date, status, ver, upid" + (counted ? ", times, du" : "");
    }

    /** A new, empty bean of the store's type. */
    protected abstract T newBean();

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts each bean or replaces the row with the same uuid.
     */
    public synchronized void saveAll(Collection<T> beans) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction per call: either all beans are written or none are.
        db.beginTransaction();
        try {
            for (T bean : beans) {
                ContentValues values = new ContentValues();
                values.put("uuid", bean.getUuid());
                values.put("event", bean.getEvent());
                values.put("label", bean.getLabel());
                values.put("tstamp", bean.getTstamp());
                values.put("date", bean.getDate());
                values.put("status", bean.getStatus());
                values.put("ver", bean.getVer());
                values.put("upid", bean.getUpid());
                // A table without times or du gets no such column as long as the bean leaves these
                // fields null.
                if (bean.getTimes() != null) {
                    values.put("times", bean.getTimes());
                }
                if (bean.getDu() != null) {
                    values.put("du", bean.getDu());
                }
                // REPLACE deletes the row with the same uuid and inserts the new one. Every column
                // takes the bean's value, and a column left out becomes NULL. Saving a bean again
                // is also how its status or upid changes.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        LogUtils.log("COM-StatisticsDbHelper", table + " saved " + beans.size());
    }

    public synchronized void delete(List<T> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (T bean : beans) {
                // Matches by uuid only. A bean whose row is already gone deletes nothing.
                db.delete(table, "uuid = ?", new String[]{bean.getUuid()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rows of the given status that were sent in a batch (have an upid) and are still here.
     */
    public synchronized List<T> queryFailed(int status) {
        // An empty upid counts as unsent, just like NULL. No limit applies; oldest first.
        return query("SELECT " + columns + " FROM " + table
                        + " WHERE status = ? AND upid IS NOT NULL AND upid <> '' ORDER BY tstamp",
                new String[]{String.valueOf(status)});
    }

    /**
     * Unsent rows of the given status recorded under another app version than the current one.
     */
    public synchronized List<T> queryPreviousVersion(int status, int limit, String currentVer) {
        // Rows with a NULL ver are never returned. A null currentVer binds as the text "null".
        return query("SELECT " + columns + " FROM " + table
                        + " WHERE status = ? AND (upid IS NULL OR upid = '') AND ver IS NOT NULL AND ver <> ?"
                        + " ORDER BY tstamp LIMIT ?",
                new String[]{String.valueOf(status), String.valueOf(currentVer), String.valueOf(limit)});
    }

    /**
     * Unsent rows of the given status, oldest first.
     */
    public synchronized List<T> queryUnuploaded(int status, int limit) {
        // In SQLite, a negative limit means no limit.
        return query("SELECT " + columns + " FROM " + table
                        + " WHERE status = ? AND (upid IS NULL OR upid = '') ORDER BY tstamp LIMIT ?",
                new String[]{String.valueOf(status), String.valueOf(limit)});
    }

    private List<T> query(String sql, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T bean = newBean();
                bean.setUuid(cursor.getString(0));
                bean.setEvent(cursor.getString(1));
                bean.setLabel(cursor.getString(2));
                // A NULL tstamp leaves the field null, because setTstamp takes a primitive.
                if (!cursor.isNull(3)) {
                    bean.setTstamp(cursor.getLong(3));
                }
                bean.setDate(cursor.getString(4));
                bean.setStatus(cursor.getInt(5));
                bean.setVer(cursor.getString(6));
                bean.setUpid(cursor.getString(7));
                // A store without times and du selects only 8 columns, so those fields stay null.
                if (cursor.getColumnCount() > 8 && !cursor.isNull(8)) {
                    bean.setTimes(cursor.getInt(8));
                }
                if (cursor.getColumnCount() > 9 && !cursor.isNull(9)) {
                    bean.setDu(cursor.getLong(9));
                }
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
