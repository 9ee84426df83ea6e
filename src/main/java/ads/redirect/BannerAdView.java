/*
 * Lays out a banner container whose own height and the height of every child are fixed to the
 * current AdSize. Children are measured with exact specs, and setAdSize swaps the size and asks
 * for a new layout.
 */
package ads.redirect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Frame layout whose height and the height of its children follow the ad size.
 */
public class BannerAdView extends FrameLayout {

    /**
     * Set by the constructors (the one- and two-argument ones through the three-argument one) or
     * setAdSize.
     */
    private AdSize mAdSize;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = widthMeasureSpec;
        // The height comes only from mAdSize and ignores heightMeasureSpec.
        int height = mAdSize.height;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets exact specs: a width spec built from the incoming width spec value,
            // and the ad height.
            measureChild(child,
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            );
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY), mAdSize.height);
    }

    public BannerAdView(@NonNull Context context) {
        this(context, null);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default size is 320x50 dp, converted to pixels for this device.
        mAdSize = new AdSize(DeviceUtils.dpToPx(context, 320.0F), DeviceUtils.dpToPx(context, 50.0F));
    }

    @SuppressLint("NewApi")
    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This constructor starts with height 0, so the banner measures as zero-height until
        // setAdSize supplies a height.
        mAdSize = new AdSize(DeviceUtils.dpToPx(context, 320.0F), 0);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        // The layout request is what makes onMeasure apply the new height.
        requestLayout();
    }
}
