/*
 * The constructor builds the whole layout once: the creative image on top, then a row with the
 * icon, the name and the button. bind then fills those views from an offer, and the same instance
 * can be bound again.
 */
package ads.redirect;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A native ad: the creative above a row with the app's icon, its name and the call to action.
 */
public final class NativeAdView extends LinearLayout {
    public final ImageView creativeView;
    public final ImageView iconView;
    public final TextView nameView;
    public final Button actionView;

    public NativeAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        creativeView = new ImageView(context);
        creativeView.setAdjustViewBounds(true);
        addView(creativeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        // A 40 dp square converted to pixels; for example, a density of 2.0 gives 80 px.
        int iconSize = DeviceUtils.dpToPx(context, 40);
        iconView = new ImageView(context);
        row.addView(iconView, new LayoutParams(iconSize, iconSize));
        nameView = new TextView(context);
        // Zero width with weight 1 gives the name the row's leftover width between the icon and
        // the button.
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionView = new Button(context);
        row.addView(actionView);
        addView(row);
    }

    public void bind(NativeOffer creative, AppOffer app, OnClickListener clickListener) {
        new ImageLoader(getContext(), creative.imageUrl, true).bindView(creativeView);
        actionView.setText(creative.descButton);
        // With a null app, the icon and name keep whatever they held before.
        if (app != null) {
            new ImageLoader(getContext(), app.icon, true).bindView(iconView);
            nameView.setText(app.name);
        }
        // The listener is set on both the view and the button, because a Button consumes its own
        // clicks.
        setOnClickListener(clickListener);
        actionView.setOnClickListener(clickListener);
    }
}
