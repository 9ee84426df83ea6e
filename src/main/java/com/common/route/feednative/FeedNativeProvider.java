/*
 * Declares the feed ad calls the host makes: loading, showing and removing feeds and widgets by
 * integer ids, setting their rectangles, visibility and colours, and attaching to an Activity with
 * a FrameLayout container through init. Ids returned by the int-returning calls are passed back to
 * the remove and set calls.
 */
package com.common.route.feednative;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Route contract of the feed (native) ads module (FeedNativeManager).
 */
public interface FeedNativeProvider {

    void setBigFeedViewColor(int feedId, String viewKey, int red, int green, int blue);

    /**
     * Takes a count and six parallel int arrays describing positions, sizes, types and styles, and
     * returns an int.
     */
    int showFeedStatic(int feedId, int count, int[] lefts, int[] tops, int[] widths, int[] heights, int[] types, int[] styles);

    void removeFeedWidgetStatic(int feedId);

    void setFeedWidgetRect(int feedId, int x, int y, int width, int height);

    /**
     * Returns an int, where loadFeedNative returns a boolean for the same arguments.
     */
    int loadFeedNativeNew(int feedType, int subType, int count);

    void removeNativeWidget(int widgetId);

    int loadAndShowNewIconAndStreamerAdsStatic(String adsName, int x, int y, int width, int height, int type);

    void setFeedVisible(int feedId, boolean visible);

    /**
     * Returns a widget id that the removal and rectangle calls take back.
     */
    int createFeedWidget();

    void showFeedNative(int feedType, int subType, int count);

    boolean loadFeedNative(int feedType, int subType, int count);

    void initGameOverBigAdsStatic();

    void initFeedAdsStatic(int feedType, int count);

    void removeAdsStatic(int feedType, int feedId, ViewGroup container);

    int canLoadAdsDataStatic(int feedType, int count);

    void removeNewIconAndStreamerAdsStatic(String adsName, int type);

    int getFeedStatusStatic(int feedType, int feedId);

    /**
     * The container is where the module can place its views inside the given activity.
     */
    void init(Activity activity, FrameLayout container);

    void requestGameOverBigAdsStatic();

    void setFeedVisibleStatic(int feedId, boolean visible);

    void setFeedWidgetRectNew(int feedId, String text, int x, int y, int width, int height);
}
