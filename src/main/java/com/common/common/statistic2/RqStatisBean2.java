package com.common.common.statistic2;

import com.common.common.statistic.RqStatisBean;

/**
 * Request envelope of the ordered-event upload (/EventStatSeqRTServ/report.do): the old-event
 * envelope's fields (proxy stays unset) plus the time it was built (timeSp); Gson field names are
 * the JSON keys.
 */
public class RqStatisBean2 extends RqStatisBean {
    /**
     * Primitive, so Gson always writes "timeSp", as 0 when it was never set.
     */
    private long timeSp;

    public void setTimeSp(long timeSp) {
        this.timeSp = timeSp;
    }
}
