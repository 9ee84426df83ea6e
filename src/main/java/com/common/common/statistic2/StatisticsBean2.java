package com.common.common.statistic2;

import com.common.common.statistic.StatisticsBean;

/**
 * One ordered-event row: the SQLite row of StatisticsDbHelper and one element of the request's
 * "data" list. Its fields are the old event's without times and du, which stay null and so out of
 * the JSON.
 */
public class StatisticsBean2 extends StatisticsBean {
}
