/*
 * Handles a click on a bound native ad view: it opens the creative's click URL with a no-op
 * callback, reports the ad's click tracking URLs, logs the click and notifies the owner's
 * listener.
 */
package ads.redirect;

import android.view.View;

import com.net.api.NetNativeAdListener;

public final class NativeAdClickListener implements android.view.View.OnClickListener {
    public final NativeAdLoader owner;
    public final NativeAd ad;

    @Override
    public final void onClick(View v) {
        // The handler uses the owner loader's context and the click URL of the creative bound to
        // this listener.
        ClickHandler.handleClick(this.owner.context, null, this.ad.creative.clickUrl, null, new ClickCallback() {
            @Override
            public final void onStart() {
            }

            @Override
            public final void onFinish(boolean success, String msg) {
            }
        });
        // Click URLs come from the ad that was bound, not from the loader's current ad.
        if (this.ad != null) {
            TrackingReporter.getInstance().report(this.ad.clickUrls);
        }

        AdLogger.log(BuilderUtils.newBuilder("native click, id = "), this.owner.adId);
        // The listener is read at click time, so a listener set after binding still gets the
        // event.
        NetNativeAdListener adListener = this.owner.adListener;
        if (adListener != null) {
            adListener.adClicked();
        }

    }

    /**
     * The loader that owns this listener supplies the context, ad id and listener.
     */
    public NativeAdClickListener(NativeAdLoader owner, NativeAd ad) {
        this.owner = owner;
        this.ad = ad;
    }
}
