/*
 * Lazily created singleton that forwards feed ad calls to a FeedNativeProvider resolved once, in
 * its constructor, and held in a static field. With a null provider, void calls do nothing,
 * int-returning methods yield 0 and loadFeedNative yields false. Callers therefore cannot tell a
 * missing provider from one that returned 0. Ids, counts and rectangles reach the provider without
 * checks, and init, load, show and remove are separate calls, with initFeed handing over the
 * Activity and container.
 */
package app.facade;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.route.feednative.FeedNativeProvider;

import router.ServiceLocator;

public class FeedNativeManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile FeedNativeManager instance;
    /**
     * Static and assigned only in the constructor, so it stays fixed to whatever ServiceLocator
     * returned on the first getInstance call; a provider registered later is never used.
     */
    private static FeedNativeProvider feedProvider;
    private FeedNativeManager() {
        // 获取信息流广告接口
        feedProvider = ServiceLocator
                .getInstance()
                .getProvider(FeedNativeProvider.class);
    }

    public static FeedNativeManager getInstance() {
        if (instance == null) {
            synchronized (FeedNativeManager.class) {
                if (instance == null) {
                    instance = new FeedNativeManager();
                }
            }
        }
        return instance;
    }


    public void setBigFeedViewColor(int feedId, String viewKey, int red, int green, int blue) {
        if (feedProvider != null) {
            feedProvider.setBigFeedViewColor(feedId, viewKey, red, green, blue);
        }
    }

    /**
     * The six arrays are passed through as is, with count alongside; the facade does not check
     * that their lengths match count. Returns 0 without a provider.
     */
    public int showFeed(int feedId, int count, int[] lefts, int[] tops, int[] widths, int[] heights, int[] types, int[] styles) {
        if (feedProvider != null) {
           return feedProvider.showFeedStatic(feedId, count, lefts, tops, widths, heights, types, styles);
        }
        return 0;
    }

    public void removeFeedWidget(int feedId) {
        if (feedProvider != null) {
            feedProvider.removeFeedWidgetStatic(feedId);
        }
    }

    public void setFeedWidgetRect(int feedId, int x, int y, int width, int height) {
        if (feedProvider != null) {
            feedProvider.setFeedWidgetRect(feedId, x, y, width, height);
        }
    }

    /**
     * Returns the provider's int, while loadFeedNative further down returns a boolean; each calls
     * a different provider method with the same three arguments.
     */
    public int loadNewFeedNative(int feedType, int subType, int count) {
        if (feedProvider != null) {
            return feedProvider.loadFeedNativeNew(feedType, subType, count);
        }
        return 0;
    }

    public void removeNativeWidget(int widgetId) {
        if (feedProvider != null) {
            feedProvider.removeNativeWidget(widgetId);
        }
    }

    public int showNewIconAndStreamerAds(String adsName, int x, int y, int width, int height, int type) {
        if (feedProvider != null) {
            return feedProvider.loadAndShowNewIconAndStreamerAdsStatic(adsName, x, y, width, height, type);
        }
        return 0;
    }

    /**
     * Calls the provider's setFeedVisible, while setFeedVisibleAll below calls
     * setFeedVisibleStatic with the same arguments.
     */
    public void setFeedVisible(int feedId, boolean visible) {
        if (feedProvider != null) {
            feedProvider.setFeedVisible(feedId, visible);
        }
    }

    /**
     * Returns 0 without a provider, the same value the other int methods use for that case.
     */
    public int createFeedWidget() {
        if (feedProvider != null) {
            // 创建信息流广告
            return feedProvider.createFeedWidget();
        }
        return 0;
    }

    public void showFeedNative(int feedType, int subType, int count) {
        if (feedProvider != null) {
            feedProvider.showFeedNative(feedType, subType, count);
        }
    }

    public boolean loadFeedNative(int feedType, int subType, int count) {
        if (feedProvider != null) {
            return feedProvider.loadFeedNative(feedType, subType, count);
        }
        return false;
    }

    public void initGameOverBigAds() {
        if (feedProvider != null){
            feedProvider.initGameOverBigAdsStatic();
        }
    }

    public void initFeedAds(int feedType, int count) {
        if (feedProvider != null){
            feedProvider.initFeedAdsStatic(feedType, count);
        }
    }

    public void removeAds(int feedType, int feedId, ViewGroup container) {
        if (feedProvider != null){
            feedProvider.removeAdsStatic(feedType, feedId, container);
        }
    }

    /**
     * Returns the provider's int for feedType and count, or 0 without a provider.
     */
    public int canLoadAdsData(int feedType, int count) {
        if (feedProvider != null){
            return feedProvider.canLoadAdsDataStatic(feedType, count);
        }
        return 0;
    }

    public void removeNewIconAndStreamerAds(String adsName, int type) {
        if (feedProvider != null){
            feedProvider.removeNewIconAndStreamerAdsStatic(adsName, type);
        }
    }

    public int getFeedStatus(int feedType, int feedId) {
        if (feedProvider != null){
            return feedProvider.getFeedStatusStatic(feedType, feedId);
        }
        return 0;
    }

    /**
     * Hands the Activity and its FrameLayout container to the provider's init; skipped without a
     * provider.
     */
    public void initFeed(Activity activity, FrameLayout container) {
        if (feedProvider != null){
            feedProvider.init(activity, container);
        }
    }

    public void requestGameOverBigAds() {
        if (feedProvider != null){
            feedProvider.requestGameOverBigAdsStatic();
        }

    }

    public void setFeedVisibleAll(int feedId, boolean visible) {
        if (feedProvider != null){
            feedProvider.setFeedVisibleStatic(feedId, visible);
        }
    }

    /**
     * Calls setFeedWidgetRectNew, which also takes text, whereas setFeedWidgetRect above sends
     * only the rectangle.
     */
    public void setFeedWidgetRectAndText(int feedId, String text, int x, int y, int width, int height) {
        if (feedProvider != null){
            feedProvider.setFeedWidgetRectNew(feedId, text, x, y, width, height);
        }
    }
}
