package ads.redirect;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Texture view that sizes itself from the video size and the display type; a rotation of 90 or 270
 * swaps the axes.
 */
public final class AspectRatioTextureView extends TextureView {
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int displayType = 0;

    public AspectRatioTextureView(@NonNull Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Here viewWidth/viewHeight hold the video size, and videoWidth/videoHeight hold the
        // parent size.
        int rotation = (int)this.getRotation();
        int viewWidth = this.videoWidth;
        int viewHeight = this.videoHeight;
        int videoHeight = ((View)this.getParent()).getMeasuredHeight();
        int videoWidth = ((View)this.getParent()).getMeasuredWidth();

        if (videoWidth != 0 && videoHeight != 0 && viewWidth != 0 && viewHeight != 0 && this.displayType == 1) {
            if (rotation == 90 || rotation == 270) {
                int parentWidth = videoWidth;
                videoWidth = videoHeight;
                videoHeight = parentWidth;
            }

            // Display type 1 rescales the height to the parent's aspect; for example 1920 wide in
            // a 1080x540 parent gives 960.
            viewHeight = viewWidth * videoHeight / videoWidth;
        }

        if (rotation == 90 || rotation == 270) {
            // When rotated, the width and height specs swap.
            int parentWidthSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = parentWidthSpec;
        }

        int widthSize = View.getDefaultSize(viewWidth, widthMeasureSpec);
        int heightSize = View.getDefaultSize(viewHeight, heightMeasureSpec);
        if (viewWidth > 0 && viewHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // 1073741824 is MeasureSpec.EXACTLY; Integer.MIN_VALUE is AT_MOST.
            if (widthSpecMode == 1073741824 && heightSpecMode == 1073741824) {
                // both sizes are exact and kept as given
            } else if (widthSpecMode == 1073741824) {
                int fittedHeight = widthSize * viewHeight / viewWidth;
                // With AT_MOST, the fitted height is used only if it fits the limit.
                if (heightSpecMode != Integer.MIN_VALUE || fittedHeight <= heightSize) {
                    heightSize = fittedHeight;
                }
            } else if (heightSpecMode == 1073741824) {
                int fittedWidth = heightSize * viewWidth / viewHeight;
                // With AT_MOST, the fitted width is used only if it fits the limit.
                if (widthSpecMode != Integer.MIN_VALUE || fittedWidth <= widthSize) {
                    widthSize = fittedWidth;
                }
            } else {
                heightSize = widthSize * viewHeight / viewWidth;
            }
        }

        if (videoWidth != 0 && videoHeight != 0 && viewWidth != 0 && viewHeight != 0) {
            int displayType = this.displayType;
            int displayWidth = viewWidth;
            int displayHeight = videoHeight;
            if (displayType != 3 && displayType == 2) {
                if (rotation == 90 || rotation == 270) {
                    int parentWidth = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = parentWidth;
                }

                double videoRatio = (double)viewHeight / (double)viewWidth;
                double viewRatio = (double)videoHeight / (double)videoWidth;
                if (videoRatio > viewRatio) {
                    displayHeight = (int)((double)videoWidth / (double)widthSize * (double)heightSize);
                    displayWidth = videoWidth;
                } else if (videoRatio < viewRatio) {
                    displayWidth = (int)((double)videoHeight / (double)heightSize * (double)widthSize);
                } else {
                    displayWidth = widthSize;
                    displayHeight = heightSize;
                }
            } else {
                displayHeight = viewHeight;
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
        float old_rotation = getRotation();
        super.setRotation(rotation);
        if (rotation != old_rotation) {
            // Rotation changes the measured size, so layout is redone only when it actually
            // changes.
            requestLayout();
        }
    }

    public void setVideoImageDisplayType(int setType) {
        this.displayType = setType;
    }
}
