/*
 * Turns an ad show report for ad zone type 4 into a video_play report, and carries parameters
 * between related video events. handleVideoEvent captures video_play and video-complete parameters
 * into static maps. filterEventId then merges those maps into the show and video_success reports,
 * and each merge clears its map so it applies once. The show parameters saved during a conversion
 * are replayed on video_success when no completion parameters were captured. When the SDK_PROJECT
 * preference is true, both methods pass events through unchanged.
 */
package ad.events;

import android.text.TextUtils;

import com.common.common.CommonPrefs;
import com.common.common.utils.AnalyticsEvents;
import com.common.common.utils.LogUtils;

import java.util.HashMap;

/**
 * Rewrites video ad show events into video play events before they are reported.
 */
public class AdEventFilter {

    private static String apiAdEvent = "api_ad";
    private static String videoCompleteEvent = "dbt_ad_videoComplete";
    private static String videoSuccessEvent = "video_success";
    private static String showEvent = "dbt_ad_show";
    private static String videoPlayEvent = "video_play";
    private static String filterTag = "AdShowEventFilter";

    /**
     * Read once when the class loads, so a later change to the preference is not seen here.
     */
    private static boolean isSdkProject = CommonPrefs.getBoolean("SDK_PROJECT", false);
    private static HashMap<String, Object> videoPlayParams = new HashMap<>();
    private static int expectedAdzType = 4;


    private static HashMap<String, Object> savedShowParams = new HashMap<>();
    private static HashMap<String, Object> videoCompleteParams = new HashMap<>();

    /**
     * Each setter replaces rather than merges: the map is cleared, then refilled. A null argument
     * keeps the previous contents.
     */
    private static void setVideoCompleteParams(HashMap<String, Object> params) {
        if (params == null) {
            return;
        }
        videoCompleteParams.clear();
        videoCompleteParams.putAll(params);
    }

    private static void setShowParams(HashMap<String, Object> params) {
        if (params == null) {
            return;
        }
        savedShowParams.clear();
        savedShowParams.putAll(params);
    }

    private static void setVideoPlayParams(HashMap<String, Object> params) {
        if (params == null) {
            return;
        }
        videoPlayParams.clear();
        videoPlayParams.putAll(params);
    }

    /**
     * Returns true for api_ad, the video-complete event and video_play, and false for anything
     * else. Only the last two store their parameters, for filterEventId to use later.
     */
    public static boolean handleVideoEvent(String eventId, HashMap<String, Object> params) {
        if (isSdkProject) {
            LogUtils.log(filterTag, "curr project is sdk ");
            return false;
        }

        if (TextUtils.equals(apiAdEvent, eventId)) {
            return true;
        } else if (TextUtils.equals(videoCompleteEvent, eventId)) {
            setVideoCompleteParams(params);
            return true;
        } else if (TextUtils.equals(videoPlayEvent, eventId)) {
            setVideoPlayParams(params);
            return true;
        }

        return false;
    }

    public static String filterEventId(String eventId, HashMap<String, Object> params) {
        if (isSdkProject) {
            LogUtils.log(filterTag, "curr project is sdk ");
            return eventId;
        }

        if (TextUtils.equals(showEvent, eventId)) { // 广告展示时的事件
            if (params == null) {
                return eventId;
            }

            // The value must be an Integer, or the cast fails. It is unboxed for the comparison,
            // so only adz_type 4 is converted.
            Integer adzType = (Integer) params.get("adz_type");
            if (adzType == null || adzType != expectedAdzType) {
                return eventId;
            }

            if (params.containsKey("jhsdk")) {
                params.remove("jhsdk");
            }
            if (params.containsKey("adz_type")) {
                params.remove("adz_type");
            }

            // Saves the show parameters after jhsdk and adz_type are removed, then adds the
            // pending video_play parameters. Example: pending {a=1} and show {adz_type=4, jhsdk=x,
            // b=2} give params {b=2, a=1}, saved {b=2}, and the result video_play.
            setShowParams(params);
            params.putAll(videoPlayParams);
            videoPlayParams.clear();
            LogUtils.log(filterTag, "convert event_id form " + eventId + " to " + videoPlayEvent);
            return videoPlayEvent;
        } else if (TextUtils.equals(videoSuccessEvent, eventId)) { // 广告播放完成时的事件
            if (params != null) {
                if (videoCompleteParams.containsKey("jhsdk")) {
                    videoCompleteParams.remove("jhsdk");
                }
                // jhsdk is dropped first, so completion parameters holding only jhsdk count as
                // empty and the saved show parameters are used instead.
                if (videoCompleteParams.isEmpty()) {
                    params.putAll(savedShowParams);
                    savedShowParams.clear();
                } else {
                    params.putAll(videoCompleteParams);
                    videoCompleteParams.clear();
                }
            }

            // Video_play parameters still pending here were never merged into a show report, so a
            // show event carrying only adz_type 4 is logged.
            if (!videoPlayParams.isEmpty()) {
                HashMap<String, Object> showParams = new HashMap<>();
                showParams.put("adz_type", expectedAdzType);
                AnalyticsEvents.logEventWithParams(showEvent, showParams, 1);
            }
            return eventId;
        }
        return eventId;
    }

}
