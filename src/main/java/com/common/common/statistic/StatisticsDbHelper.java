/*
 * Binds the shared StatisticsStore logic to the old-event database common_statistics.db and the
 * table from StatisticsTableCreator.
 */
package com.common.common.statistic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLite store of the old events (StatisticsAgent): StatisticsBeans with their times and du.
 */
public class StatisticsDbHelper extends StatisticsStore<StatisticsBean> {

    public StatisticsDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Passing true makes the store read and write the times and du columns, which this table
        // defines.
        super(context, "common_statistics.db", factory, StatisticsTableCreator.TABLE, true);
    }

    @Override
    protected StatisticsBean newBean() {
        return new StatisticsBean();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db, new StatisticsTableCreator());
    }

    public void createTables(SQLiteDatabase db, StatisticsTableCreator creator) {
        db.execSQL(creator.getCreateSql());
    }
}
