package com.common.common.statistic;

/**
 * Definition of the old-event table that StatisticsDbHelper creates: one row per StatisticsBean,
 * keyed by uuid.
 */
public class StatisticsTableCreator {

    static final String TABLE = "statistics_event";

    String getCreateSql() {
        // The uuid primary key is what lets saveAll's CONFLICT_REPLACE overwrite a row. Column
        // names must match StatisticsStore's list.
        return "CREATE TABLE IF NOT EXISTS " + TABLE + " (uuid TEXT PRIMARY KEY, event TEXT, label TEXT, "
                + "tstamp INTEGER, date TEXT, status INTEGER, ver TEXT, times INTEGER, du INTEGER, upid TEXT)";
    }
}
