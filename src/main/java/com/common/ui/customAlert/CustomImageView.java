package com.common.ui.customAlert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Check image that toggles on each tap; the checked state is shown through the selected state, so
 * a selector image draws the two states.
 */
public class CustomImageView extends ImageView {
    private boolean checked;
    private OnCheckStateChangeListener listener;

    public interface OnCheckStateChangeListener {
        void onCheckStateChanged(boolean isChecked);
    }

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs after the state flips, so it sees the new value. setChecked
                // itself never calls the listener, so setting the state in code triggers no
                // callback.
                setChecked(!checked);
                if (listener != null) {
                    listener.onCheckStateChanged(checked);
                }
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The selected state is what a selector image draws.
        setSelected(checked);
    }

    public void setOnCheckStateChange(OnCheckStateChangeListener listener) {
        this.listener = listener;
    }
}
