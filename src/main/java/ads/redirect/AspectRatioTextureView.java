/*
 * Sizes a TextureView to a video's aspect ratio from the parent's measured size, the view's own
 * rotation and a display type. onMeasure stretches the video height to the parent's ratio for type
 * 1, then fits the incoming measure specs to the video ratio, and for type 2 scales the result so
 * it covers the parent. setRotation starts a new measure pass when the angle changes. Video size
 * and display type are plain fields, read at the next measure pass.
 */
package ads.redirect;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

public final class AspectRatioTextureView extends TextureView {
    /**
     * If either video dimension is 0, all ratio fitting is skipped and the sizes come from
     * View.getDefaultSize.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int displayType = 0;

    public AspectRatioTextureView(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast drops fractions, so 90.5 still counts as a quarter turn, but -90 does not.
        int rotation = (int)this.getRotation();
        int videoWidth = this.videoWidth;
        int videoHeight = this.videoHeight;
        // The parent must be a View. Before the parent is measured its sizes are 0, which also
        // skips the ratio logic.
        int parentHeight = ((View)this.getParent()).getMeasuredHeight();
        int parentWidth = ((View)this.getParent()).getMeasuredWidth();

        if (parentWidth != 0 && parentHeight != 0 && videoWidth != 0 && videoHeight != 0 && this.displayType == 1) {
            if (rotation == 90 || rotation == 270) {
                int oldParentWidth = parentWidth;
                parentWidth = parentHeight;
                parentHeight = oldParentWidth;
            }

            // Type 1 gives the video the parent's aspect ratio. Example: a 1280x720 video in a
            // 1080x1920 parent becomes 1280x2275 (1280*1920/1080, truncated).
            videoHeight = videoWidth * parentHeight / parentWidth;
        }

        if (rotation == 90 || rotation == 270) {
            // When rotated, the width and height specs swap.
            int parentWidthSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = parentWidthSpec;
        }

        int widthSize = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int heightSize = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // both sizes are exact and kept as given
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // With the width fixed, the height follows the ratio. Example: width 1080 with a
                // 1280x720 video gives 1080*720/1280 = 607.
                int fittedHeight = widthSize * videoHeight / videoWidth;
                if (heightSpecMode != MeasureSpec.AT_MOST || fittedHeight <= heightSize) {
                    heightSize = fittedHeight;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                int fittedWidth = heightSize * videoWidth / videoHeight;
                // With AT_MOST, the fitted width is used only if it fits the limit.
                if (widthSpecMode != MeasureSpec.AT_MOST || fittedWidth <= widthSize) {
                    widthSize = fittedWidth;
                }
            } else {
                // When neither spec is exact, the height follows the ratio from the width spec's
                // size and the width stays as given.
                heightSize = widthSize * videoHeight / videoWidth;
            }
        }

        if (parentWidth != 0 && parentHeight != 0 && videoWidth != 0 && videoHeight != 0) {
            int displayType = this.displayType;
            int displayWidth = videoWidth;
            int displayHeight = parentHeight;
            // The crop branch runs only for display type 2. Parent sides are swapped for quarter
            // turns so both ratios compare in the same orientation.
            if (displayType != 3 && displayType == 2) {
                if (rotation == 90 || rotation == 270) {
                    int oldParentWidth = parentWidth;
                    parentWidth = parentHeight;
                    parentHeight = oldParentWidth;
                }

                double videoRatio = (double)videoHeight / (double)videoWidth;
                double parentRatio = (double)parentHeight / (double)parentWidth;
                // If the video is taller than the parent, the width fills the parent and the
                // height scales by the same factor; otherwise the height stays at the parent
                // height and the width scales. Example: parent 1080x1920 and measured 1080x607
                // give 0.5625 < 1.78, so the width becomes 1920/607*1080 ≈ 3416, wider than the
                // parent.
                if (videoRatio > parentRatio) {
                    displayHeight = (int)((double)parentWidth / (double)widthSize * (double)heightSize);
                    displayWidth = parentWidth;
                } else if (videoRatio < parentRatio) {
                    displayWidth = (int)((double)parentHeight / (double)heightSize * (double)widthSize);
                } else {
                    displayWidth = widthSize;
                    displayHeight = heightSize;
                }
            } else {
                // Types other than 2 keep the video height here, including the height stretched
                // for type 1.
                displayHeight = videoHeight;
            }
            // Only the crop result stands; for the other types the final call below overwrites it.
            this.setMeasuredDimension(displayWidth, displayHeight);
            if (displayType == 2) {
                return;
            }
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void setRotation(float rotation) {
        float oldRotation = getRotation();
        super.setRotation(rotation);
        // onMeasure depends on rotation, so a new layout is requested only when the angle really
        // changes.
        if (rotation != oldRotation) {
            requestLayout();
        }
    }

    /**
     * The new type takes effect at the next measure pass, because this method does not request a
     * layout.
     */
    public void setVideoImageDisplayType(int displayType) {
        this.displayType = displayType;
    }
}
