package com.common.common.statistic2;

/**
 * Definition of the ordered-event table that StatisticsDbHelper creates: one row per
 * StatisticsBean2, keyed by uuid.
 */
public class StatisticsDao2 {

    static final String TABLE = "statistics_event2";

    String getCreateSql() {
        // No times or du columns. The store is built with counted false, so it never selects them,
        // and StatisticsBean2 leaves them null.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (uuid TEXT PRIMARY KEY, event TEXT, label TEXT, "
                + "tstamp INTEGER, date TEXT, status INTEGER, ver TEXT, upid TEXT)";
    }
}
