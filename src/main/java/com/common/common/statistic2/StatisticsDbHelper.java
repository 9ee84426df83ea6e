/*
 * Points StatisticsStore at common_statistics2.db and the statistics_event2 table, without the
 * counted columns. The extra methods only forward to the shared store under other names.
 */
package com.common.common.statistic2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.common.common.statistic.StatisticsStore;

import java.util.List;

/**
 * SQLite store of the ordered events (StatisticsReporter): StatisticsBean2s, under the names
 * StatisticsReporter uses.
 */
public class StatisticsDbHelper extends StatisticsStore<StatisticsBean2> {

    public StatisticsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Passing false keeps times and du out of the column list, because StatisticsDao2's table
        // has no such columns and a SELECT naming them would fail.
        super(context, "common_statistics2.db", factory, StatisticsDao2.TABLE, false);
    }

    @Override
    protected StatisticsBean2 newBean() {
        return new StatisticsBean2();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initDao(db, new StatisticsDao2());
    }

    public void initDao(SQLiteDatabase db, StatisticsDao2 dao) {
        db.execSQL(dao.getCreateSql());
    }

    /**
     * These wrappers are not synchronized themselves, but each one forwards to a synchronized
     * store method.
     */
    public void deleteAll(List<StatisticsBean2> beans) {
        delete(beans);
    }

    public List<StatisticsBean2> queryOtherVersion(int status, int limit, String currentVer) {
        return queryPreviousVersion(status, limit, currentVer);
    }

    public List<StatisticsBean2> queryByStatus(int status, int limit) {
        return queryUnuploaded(status, limit);
    }
}
