/*
 * Receives load results for a native ad and turns the first loaded item into one displayed
 * impression. onAdsLoaded stores the ad, gives it a tracking key and starts an ImpressionTracker
 * on the container. When tracked views become visible, addView replaces their children with a
 * bound NativeAdView, marks the ad shown, reports impression URLs, notifies the listener and stops
 * tracking. Failures go through reportLoadError, which fills the current ad's error URLs.
 * currentAd, shownAdKeys and impressionTracker are the state these steps share.
 */
package ads.redirect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.net.api.NetAdError;
import com.net.api.NetNativeAdListener;
import com.net.api.NetNativeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// 原生广告加载器
public final class NativeAdLoader implements AdLoadListener {
    public final Context context;
    public final ViewGroup container;

    /**
     * The random key is fixed for this loader. Appending the shown count gives keys such as
     * KEY-uuid-0 and then KEY-uuid-1.
     */
    public final String requestKey = BuilderUtils.newBuilder("KEY-").append(UUID.randomUUID().toString()).toString();
    /**
     * Holds the tracking keys of ads already shown; addView skips any ad whose key is already
     * here, so one ad yields at most one impression.
     */
    public final ArrayList shownAdKeys = new ArrayList();
    public String adId;
    public NetNativeView nativeView;
    public NetNativeAdListener adListener;
    public ImpressionTracker<NativeAd> impressionTracker;
    public NativeAd currentAd;

    public NativeAdLoader(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * True only while an ad is loaded and not yet shown. The visibility callback relies on this to
     * ignore events after the impression.
     */
    public final boolean hasAd() {
        return this.currentAd != null && !this.currentAd.shown;
    }

    public final void reportLoadError(int errorCode, String errorMessage) {
        if (this.currentAd != null) {
            // Error URLs are reported only when an ad exists, with the message inserted into them;
            // String.valueOf turns a null message into "null".
            TrackingReporter.getInstance().report(TrackingReporter.getInstance().fillErrorMessage(this.currentAd.errorUrls, String.valueOf(errorMessage)));
        }

        AdLogger.log(BuilderUtils.newBuilder("native load error, id = "), this.adId);
        if (this.adListener != null) {
            this.adListener.onError(new NetAdError(errorCode, errorMessage));
        }

    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        NetAdManager.getInstance().getClass();
        this.reportLoadError(errorCode, errorMessage);
    }

    @Override
    public final void onAdsLoaded(@NonNull List<NativeAd> items) {
        // Only the first item is used. An empty list throws IndexOutOfBoundsException.
        this.currentAd = items.get(0);
        // A missing creative counts as a failed load and is reported with code 1010.
        if (this.currentAd.creative != null) {
            // One key per shown ad: the count of ads shown so far is never among the shown keys.
            this.currentAd.trackingKey = this.requestKey + "-" + this.shownAdKeys.size();
            // A new tracker is created whenever a container exists, stopping and replacing any
            // earlier one.
            if (this.impressionTracker == null || this.container != null) {
                // Stopping the old tracker keeps its callback from firing for a replaced ad.
                if (this.impressionTracker != null) {
                    this.impressionTracker.stop();
                }
                this.impressionTracker = new ImpressionTracker(this.context);
                this.impressionTracker.callback = new ImpressionTracker.Callback<NativeAd>() {
                    @Override
                    public final void onViewsVisible(Map<View, NativeAd> adStatusMap) {
                        if (NativeAdLoader.this.hasAd() && adStatusMap != null && adStatusMap.size() > 0) {
                            for (View view : adStatusMap.keySet()) {
                                // stop as soon as a view is tracked by another callback
                                if (ImpressionTracker.trackedViews.get(System.identityHashCode(view)) != System.identityHashCode(this)) {
                                    return;
                                }

                                // Each visible view is handed to addView with the ad it was
                                // tracked for.
                                NativeAdLoader.this.addView(view, adStatusMap.get(view));
                            }
                        }
                    }
                };
                // Tracking watches the container itself, paired with the ad that was just loaded.
                this.impressionTracker.track(this.container, this.currentAd);
            }

            AdLogger.log(BuilderUtils.newBuilder("native loaded, id = "), this.adId);
            if (this.adListener != null) {
                this.adListener.onAdLoaded(this.adId);
            }
        } else {
            NetAdManager.getInstance().getClass();
            this.reportLoadError(1010, "load success,check failure,reason:html is null");
        }
    }

    private void addView(View view, NativeAd adItem) {
        // A null ad or an already-shown key makes this a no-op, so repeated visibility events
        // cause no duplicate impressions.
        if (adItem != null && !this.shownAdKeys.contains(adItem.trackingKey)) {
            if (this.nativeView != null) {
                // The native view hook learns the creative's view type and the ad space's style
                // before content is replaced.
                this.nativeView.onAddView(adItem.creative.viewType, adItem.adSpace.viewStyle);
            }

            this.shownAdKeys.add(adItem.trackingKey);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                // Existing children are removed so the ad view is the only content of the tracked
                // group.
                viewGroup.removeAllViews();

                NativeAdView nativeAdView = new NativeAdView(this.context);
                // The click listener gets the ad being shown, so clicks report that ad's own click
                // URLs.
                nativeAdView.bind(adItem.creative, adItem.adSpace, new NativeAdClickListener(this, adItem));
                viewGroup.addView(nativeAdView);
            }

            if (this.currentAd != null) {
                // The shown flag and impression URLs apply to currentAd, which is the latest
                // loaded ad.
                this.currentAd.shown = true;
                // 上报展示链接.
                TrackingReporter.getInstance().report(this.currentAd.impressionUrls);
            }

            AdLogger.log(BuilderUtils.newBuilder("native show, id = "), this.adId);
            if (this.adListener != null) {
                this.adListener.adImpression();
            }

            if (null != impressionTracker) {
                // Removing the view's mapping and stopping the tracker ends visibility callbacks
                // after the single impression.
                ImpressionTracker.trackedViews.delete(System.identityHashCode(view));
                impressionTracker.stop();
            }
        }

    }
}
