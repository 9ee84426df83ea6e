/*
 * Turns network request lifecycle callbacks (start, success, failure, timeout, error, HTTP status
 * error) into "req_statistic_info" events sent through StatisticHelper.logWithAttributes on
 * platform 1. Every variant of failure funnels into onRequestFail, which shares logRequest with
 * start and success. Requests whose bizid is "remotecfg" also emit a per-stage config_net_status_*
 * event, marked as an attribute event and routed to platform 4. The class also lazily computes and
 * caches two settings from online config: a biz id whitelist and a per-session sampling decision.
 */
package com.common.common.statistic;

import android.text.TextUtils;

import com.common.common.CommonConfig;
import com.common.common.utils.LogUtils;
import com.common.common.utils.ParseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStatisticHelper
{
    static String TAG = "RequestStatisticHelper";
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final RequestStatisticHelper INSTANCE = new RequestStatisticHelper();
    private ConcurrentHashMap<String, Object> values;
    /**
     * Static and null until the first getBizIdWhiteList call, which fills it once; later config
     * changes are not picked up.
     */
    private static List<String> bizIdWhiteList;
    
    /**
     * Tri-state: null means not decided yet; after the first shouldStatistic call it holds the
     * cached answer.
     */
    private Boolean statisticFilter;
    
    private RequestStatisticHelper()
    {
        values = new ConcurrentHashMap<String, Object>();
    }
    
    public static RequestStatisticHelper getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * The map carries no "att" key, so logWithAttributes passes isAttribute false and only
     * platform 1 routing in logNewEvent applies.
     */
    private void logRequest(String host, String bizid, String errortype,
            String errormsg, String uuid, String request_status, int duration)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("host", truncate(host));
        map.put("bizid", bizid);
        map.put("uuid", uuid);

        map.put("request_status", request_status);
        // A start has no elapsed time yet, so only success and fail records get _duration_ms; the
        // 0 passed by onRequestStart is never sent.
        if (!"start".equals(request_status))
        {
            map.put("_duration_ms", duration);
        }
        // errortype and errormsg are added only for failures, so the empty strings passed by start
        // and success never appear in the record.
        if ("fail".equals(request_status))
        {
            map.put("errortype", errortype);
            map.put("errormsg", truncate(errormsg));
        }
        StatisticHelper.logWithAttributes(
                "req_statistic_info", map,
                1);
    }

    /**
     * Caps text at 200 characters, for example a 350-character host keeps its first 200; null
     * passes through as null.
     */
    private String truncate(String str)
    {
        if (str == null)
            return null;
        int maxLength = 200;
        int length = Math.min(str.length(), maxLength);
        return str.substring(0, length);
    }

    public void onRequestSuccess(String host, String bizid, String uuid,
            int duration)
    {
        // host, bizid and uuid must all be non-empty for the request record, but the remotecfg
        // event below is sent either way.
        if (!(TextUtils.isEmpty(host) || TextUtils.isEmpty(bizid) || TextUtils
                .isEmpty(uuid)))
            logRequest(host, bizid, "", "", uuid, "success", duration);
        if ("remotecfg".equals(bizid))
        {
            HashMap<String, Object> map = new HashMap<>();
            // The "att" flag is read and removed by logWithAttributes, which then lets platform 4
            // reach AttributeStatistics.
            map.put("att", true);
            StatisticHelper.logWithAttributes(
                    "config_net_status_success",
                    map, 4);
        }
    }

    public void onRequestFail(String host, String bizid, String errortype,
            String errormsg, String uuid, int duration)
    {
        // Here errortype and errormsg must be non-empty while uuid is not checked, so a failure
        // can be recorded with an empty uuid.
        if (!(TextUtils.isEmpty(host) || TextUtils.isEmpty(bizid)
                || TextUtils.isEmpty(errortype) || TextUtils.isEmpty(errormsg)))
            logRequest(host, bizid, errortype, errormsg, uuid, "fail", duration);
        if ("remotecfg".equals(bizid))
        {
            HashMap<String, Object> map = new HashMap<>();
            map.put("att", true);
            StatisticHelper.logWithAttributes(
                    "config_net_status_fail", map,
                    4);
        }
    }

    public void onRequestStart(String host, String bizid, String uuid)
    {
        if (!(TextUtils.isEmpty(host) || TextUtils.isEmpty(bizid) || TextUtils
                .isEmpty(uuid)))
            logRequest(host, bizid, "", "", uuid, "start", 0);
        if ("remotecfg".equals(bizid))
        {
            HashMap<String, Object> map = new HashMap<>();
            map.put("att", true);
            StatisticHelper.logWithAttributes(
                    "config_net_status_start", map,
                    4);
        }
    }
    
    public void onRequestTimeout(String host, String bizid, String uuid,
            int duration)
    {
        // Reported as a failure with errortype "timeout".
        onRequestFail(host, bizid, "timeout", "request timeout", uuid, duration);
    }

    public void onRequestError(String host, String bizid, String errormsg,
            String uuid, int duration)
    {
        // Reported as a failure with errortype "default" and the caller's message.
        onRequestFail(host, bizid, "default", errormsg, uuid, duration);
    }

    /**
     * On first call reads "net_status_biz_filter", falling back to "remotecfg" when empty, then
     * splits on commas without trimming: "a, b" yields "a" and " b".
     */
    public List<String> getBizIdWhiteList()
    {
        if (bizIdWhiteList == null)
        {
            String statisticBizId = CommonConfig.getOnlineConfigParams(
                    "net_status_biz_filter");
            if (TextUtils.isEmpty(statisticBizId))
            {
                statisticBizId = "remotecfg";
            }
            LogUtils.info(TAG, "Current Fetch statisticBizId = "
                    + statisticBizId);
            if (TextUtils.isEmpty(statisticBizId))
            {
                bizIdWhiteList = new ArrayList<>();
            }
            else
            {
                String[] bizids = statisticBizId.split(",");
                bizIdWhiteList = new ArrayList<>(Arrays.asList(bizids));
            }
            // In debug builds logs each entry followed by ", ", leaving a trailing separator.
            if(LogUtils.isDebug())
            {
                StringBuilder listText = new StringBuilder();
                for (String bizid : bizIdWhiteList) {
                    listText.append("" + bizid);
                    listText.append(", ");
                }
                LogUtils.info(TAG, "Current Fetch bizIdWhiteList = "
                        + listText.toString());
            }
        }
        return bizIdWhiteList;
    }
    
    public void onStatusCodeError(String host, String bizid, String statusCode,
            String errormsg, String uuid, int duration)
    {
        // The status code becomes part of the error type, for example "404" gives
        // "status_code_404".
        onRequestFail(host, bizid, "status_code_" + statusCode, errormsg, uuid, duration);
    }

    /**
     * Decided once per instance and cached in statisticFilter, so the session ratio and config are
     * read only on the first call.
     */
    public boolean shouldStatistic()
    {
        if (statisticFilter == null)
        {
            // The session ratio is compared against the configured threshold (default 20). A ratio
            // of 0 turns sampling off; otherwise sampling is on when sessionRatio <= threshold, e.g.
            // sessionRatio 15 with threshold 20 gives true.
            int sessionRatio = SessionState.getInstance()
                    .getRandomRatio();
            int statisticRatio = ParseUtils.parseInt(CommonConfig
                    .getOnlineConfigParams(
                            "net_status_statistic_filter"),
                            20);
            LogUtils.log("statisticRatio,mRatio:" + sessionRatio + ","
                    + "statisticRatio:" + statisticRatio);
            if (statisticRatio == 0)
            {
                statisticFilter = false;
            }
            else if (sessionRatio > statisticRatio)
            {
                statisticFilter = false;
            }
            else
                statisticFilter = true;
            if (statisticFilter)
                LogUtils.info(TAG, "statisticFilter = TRUE");
            else
                LogUtils.info(TAG, "statisticFilter = FALSE");
        }
        return statisticFilter;
    }
}
