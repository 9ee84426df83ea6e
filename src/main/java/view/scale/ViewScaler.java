/*
 * Multiplies a view's text size, padding, fixed width and height, and margins by one ratio, for
 * one view or many. Each call scales the current values, so applying it twice to the same view
 * compounds the ratio.
 */
package view.scale;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ViewScaler {

    public static void scaleViews(float ratio, View... views) {
        for (View view : views) {
            scaleView(ratio, view);
        }
    }

    public static void scaleView(float ratio, View view) {

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Size is read and written in pixels, so no unit conversion alters the ratio.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ratio);
        }
        // The casts truncate: padding 11 at ratio 1.5 becomes 16.
        view.setPadding((int) (view.getPaddingLeft() * ratio), (int) (view.getPaddingTop() * ratio), (int) (view.getPaddingRight() * ratio), (int) (view.getPaddingBottom() * ratio));

        // The view must already have layout params, or the next line fails on null.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative sentinels and must not be scaled.
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.width = (int) (lp.width * ratio);
        }
        if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            lp.height = (int) (lp.height * ratio);
        }
        // Only LinearLayout and ConstraintLayout params get their margins scaled. Margins under
        // other parents stay as they are.
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) lp;
            linearLayoutParams.topMargin = (int) (linearLayoutParams.topMargin * ratio);
            linearLayoutParams.bottomMargin = (int) (linearLayoutParams.bottomMargin * ratio);
            linearLayoutParams.leftMargin = (int) (linearLayoutParams.leftMargin * ratio);
            linearLayoutParams.rightMargin = (int) (linearLayoutParams.rightMargin * ratio);
        } else if (lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) lp;
            constraintLayoutParams.topMargin = (int) (constraintLayoutParams.topMargin * ratio);
            constraintLayoutParams.bottomMargin = (int) (constraintLayoutParams.bottomMargin * ratio);
            constraintLayoutParams.leftMargin = (int) (constraintLayoutParams.leftMargin * ratio);
            constraintLayoutParams.rightMargin = (int) (constraintLayoutParams.rightMargin * ratio);
        }
        // Setting the params again makes the view apply the changed sizes on its next layout.
        view.setLayoutParams(lp);
    }

}
