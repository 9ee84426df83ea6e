/*
 * Base for the GDPR pages: it inflates a shared shell with a title, a subtitle, a content frame
 * and two buttons, wires confirm to option 1 and look-more to option 2, lets each subclass fill
 * the frame and texts in initStyle, then shrinks the views when the screen is shorter than a
 * reference height. All of this runs in buildContentView, reached from the GdprDialog constructor.
 * The confirm button color comes from the static appStyleColor: full strength when enabled, faded
 * when not.
 */
package gdpr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;
import com.common.gdpr.R;

import view.scale.ViewScaler;

public class GdprPage extends BaseGdprPage {
    public Button lookMoreButton;
    public TextView subTitleView;
    public TextView bottomTipsView;
    public FrameLayout contentFrameView;

    public TextView titleView;
    public FrameLayout contentView;
    public RelativeLayout fatherView;
    public Button confirmButton;
    /**
     * The initializer runs only after the superclass constructor returns, so it resets the value
     * initStyle set during content building; texts already chosen inside initStyle are unaffected.
     */
    public boolean isAppVersion = false;
    /**
     * Shared by every page; when empty, both stroke helpers return at once. A value like #112233
     * becomes #88112233 in clearConfirmStroke, the same color at about half opacity.
     */
    public static String appStyleColor = "";

    public GdprPage(Context context, PageListener pageListener) {
        super(context, pageListener);
        // In landscape the title gets a 10dp bottom margin; titleView is already set because
        // buildContentView ran in the superclass constructor.
        if (!isPortrait()) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.bottomMargin = dpToPx(getActivity(), 10);
            titleView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 plus 0.5, truncated to 28.
     */
    public static int dpToPx(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void bindViews(float fScale, View parentView) {

        LinearLayout contentVL = parentView.findViewById(R.id.contentV_L);
        ImageView imageV = parentView.findViewById(R.id.imageV);
        LinearLayout titleLL = parentView.findViewById(R.id.titleLL);
        LinearLayout bottom_l = parentView.findViewById(R.id.bottom_l);

        applyScale(fScale, contentVL, imageV, titleLL, titleView, subTitleView, bottomTipsView, bottom_l, confirmButton, lookMoreButton);

        //横屏
        if (!isPortrait()) {
            LinearLayout headerColumn = parentView.findViewById(R.id.lll);
            applyScale(fScale, headerColumn);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    public void clearConfirmStroke() {
        if (TextUtils.isEmpty(appStyleColor)) {
            return;
        }

        // Assumes the confirm background is a StateListDrawable; getCurrent is the drawable for
        // the state active now, so only that state's shape is recolored.
        StateListDrawable background = (StateListDrawable) confirmButton.getBackground();
        Drawable current = background.getCurrent();
        if (current instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) current;
            int color = Color.parseColor(appStyleColor.replace("#", "#88"));
            gradientDrawable.setStroke(1, color);
            gradientDrawable.setColor(color);
        }
    }

    public boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The id of the clicked view is passed as the dialog id; only a true answer from the listener
     * notifies onDismiss and closes the dialog.
     */
    public void onButtonClick(View view, int optionId) {
        if (listener.onButtonClicked(view.getId(), optionId)) {
            listener.onDismiss();
            dismiss();
        }
    }

    public void initStyle() {
        // The app variant is used when UserAppHelper reports not enabled, and the
        // SwitchGdprAppToGame preference forces the game variant back.
        isAppVersion = !UserAppHelper.getInstance().isEnabled();
        if (CommonPrefs.getBoolean("SwitchGdprAppToGame", false)) {
            isAppVersion = false;
        }
    }

    @Override
    public int getLayoutId() {
        if (isPortrait())
            return R.layout.gdpr_page_main;
        else return R.layout.gdpr_page_main_l;
    }

    @Override
    public boolean isCancelable() {
        // isCheckedState is false in this class, so back presses and outside taps cannot close a
        // page unless a subclass overrides it.
        if (isCheckedState()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return isCheckedState();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public DialogState getDialogState() {
        return null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public int getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts pixel height to dp and rounds; for example, 2000 px at density 2.625 gives
        // 761.9 plus 0.5, truncated to 762.
        return (int) (dm.heightPixels / dm.density + 0.5f);
    }

    public void scaleLayout(View contentView) {
        // The scale is screen height over the reference, 763 dp in portrait and 360 dp in
        // landscape, so 700 dp in portrait gives about 0.917. Screens at or above the reference
        // leave every view unscaled, and bindViews is never called.
        float fScale = 0;
        if (isPortrait()) {//竖屏
            int height = getScreenHeightDp(getActivity());
            int ruler = 763;
            if (height < ruler) {
                fScale = (float) (height * 1.0 / ruler);                
                bindViews(fScale, contentView);
            }
        } else {//横屏
            int height = getScreenHeightDp(getActivity());
            int ruler = 360;
            if (height < ruler) {
                fScale = (float) (height * 1.0 / ruler);                
                bindViews(fScale, contentView);
            }
        }
    }

    @Override
    public View buildContentView(Context context) {
        View contentView = super.buildContentView(context);
        this.contentView = contentView.findViewById(R.id.contentV);
        fatherView = contentView.findViewById(R.id.fatherView);
        contentFrameView = contentView.findViewById(R.id.contentFrameView);
        titleView = this.contentView.findViewById(R.id.title);
        subTitleView = this.contentView.findViewById(R.id.subTitle);
        confirmButton = this.contentView.findViewById(R.id.confirmBtn);
        // Placed after confirmButton is found, since the stroke helper reads its background.
        applyConfirmStroke();
        lookMoreButton = this.contentView.findViewById(R.id.lookMoreBtn);
        bottomTipsView = this.contentView.findViewById(R.id.bottomTips);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, 1);
            }
        });

        lookMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v, 2);
            }
        });
        // initStyle must run before scaling so that the subclass views bindViews scales have
        // already been found.
        initStyle();
        //缩放
        scaleLayout(contentView);
        return contentView;
    }

    public void applyConfirmStroke() {
        if (TextUtils.isEmpty(appStyleColor)) {
            return;
        }

        StateListDrawable background = (StateListDrawable) confirmButton.getBackground();
        Drawable current = background.getCurrent();
        if (current instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) current;
            int color = Color.parseColor(appStyleColor);
            gradientDrawable.setStroke(1, color);
            gradientDrawable.setColor(color);
        }
    }

    public void applyScale(float fScale, View... viewArray) {
        ViewScaler.scaleViews(fScale, viewArray);
    }

    public boolean isCheckedState() {
        return false;
    }
}
