/*
 * A plain data holder whose private fields are read and written only through the getters and
 * setters below, with no checks.
 */
package com.common.common.statistic;

/**
 * One old-event row: the SQLite row of StatisticsDbHelper and one element of the request's
 * "data" list (Gson field names are the JSON keys).
 */
public class StatisticsBean {
    private String uuid;
    private String event;
    private String label;
    /**
     * tstamp, times and du are boxed so that null means never set. StatisticsStore leaves null
     * times and du out when saving, and Gson by default leaves null fields out of the JSON.
     */
    private Long tstamp;
    private String date;
    /**
     * status is a primitive, so a bean whose status was never set carries 0.
     */
    private int status;
    private String ver;
    private Integer times;
    private Long du;
    private String upid;

    public StatisticsBean() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getTstamp() {
        return tstamp;
    }

    /**
     * This setter takes a primitive long, so a timestamp cannot be set back to null through it.
     * setTimes and setDu work the same way.
     */
    public void setTstamp(long tstamp) {
        this.tstamp = tstamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public Integer getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public Long getDu() {
        return du;
    }

    public void setDu(long du) {
        this.du = du;
    }

    public String getUpid() {
        return upid;
    }

    public void setUpid(String upid) {
        this.upid = upid;
    }
}
