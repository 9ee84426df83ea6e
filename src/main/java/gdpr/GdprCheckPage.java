/*
 * Shows the consent page with two checkboxes and enables the confirm button only while both are
 * ticked. Views are looked up in initStyle, which runs inside the superclass constructor while the
 * content is built, so the checkbox fields are already set when this constructor's body starts.
 * Each toggle stores the new flag, reports index 1 or 2 to the CheckChangeListener and then
 * refreshes the confirm button.
 */
package gdpr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.gdpr.R;
import com.common.ui.customAlert.CustomImageView;

public class GdprCheckPage extends GdprPage {
    /**
     * These fields carry no initializers, so values assigned during superclass construction
     * survive; adding one such as = null would clear the views found by initStyle.
     */
    private boolean consentTwoChecked;
    private boolean consentOneChecked;
    private CheckChangeListener checkListener;
    private CustomImageView checkBoxTwo;
    private CustomImageView checkBoxOne;

    private TextView checkOneMsg;
    private TextView checkTwoMsg;


    public GdprCheckPage(Context context, boolean consentOneChecked, boolean consentTwoChecked,
                         PageListener pageListener, CheckChangeListener checkListener) {
        super(context, pageListener);
        this.consentTwoChecked = consentTwoChecked;
        this.consentOneChecked = consentOneChecked;
        this.checkListener = checkListener;
        checkBoxOne.setChecked(consentOneChecked);
        checkBoxTwo.setChecked(this.consentTwoChecked);
        // With a null checkListener the toggle is ignored here: neither the stored flag nor the
        // confirm state changes.
        checkBoxTwo.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                if (checkListener != null) {
                    GdprCheckPage.this.consentTwoChecked = isChecked;
                    checkListener.onCheckChanged(2, isChecked);
                    updateConfirmState();
                }
            }
        });
        checkBoxOne.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                if (checkListener != null) {
                    GdprCheckPage.this.consentOneChecked = isChecked;
                    checkListener.onCheckChanged(1, isChecked);
                    updateConfirmState();
                }
            }
        });
        // Sets the starting button state from the constructor flags; for example, one checked and
        // two unchecked gives a disabled confirm button.
        updateConfirmState();
    }

    /**
     * Adds this page's text rows, checkboxes and groups to the shared scaling; it runs only when
     * scaleLayout finds the screen shorter than its reference height.
     */
    @Override
    public void bindViews(float fScale, View parentView) {
        super.bindViews(fScale, parentView);
        LinearLayout groupL = parentView.findViewById(R.id.group_l);
        LinearLayout group_ll = parentView.findViewById(R.id.group_ll);
        LinearLayout group2_l = parentView.findViewById(R.id.group2_l);
        applyScale(fScale, checkOneMsg, checkTwoMsg
                , checkBoxTwo, checkBoxOne
                , groupL, group_ll, group2_l);
    }

    @Override
    public void initStyle() {
        super.initStyle();
        // The page body goes into the shared content frame, with the landscape layout chosen when
        // the activity is not in portrait.
        getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page1 : R.layout.gdpr_page1_l, contentFrameView);
        checkBoxOne = contentFrameView.findViewById(R.id.check1);
        checkBoxTwo = contentFrameView.findViewById(R.id.check2);

        checkOneMsg = contentFrameView.findViewById(R.id.check1Msg);
        checkTwoMsg = contentFrameView.findViewById(R.id.check2Msg);

        titleView.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_1_app : R.string.COM_GDPR_PAGE1_1);
        subTitleView.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_2_app : R.string.COM_GDPR_PAGE1_2);
        checkOneMsg.setText(R.string.COM_GDPR_PAGE1_3);
        checkTwoMsg.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_4_app : R.string.COM_GDPR_PAGE1_4);

        confirmButton.setText(isAppVersion ? R.string.COM_GDPR_PAGE1_5_app : R.string.COM_GDPR_PAGE1_5);
        lookMoreButton.setText(R.string.COM_GDPR_PAGE1_6);
    }

    public interface CheckChangeListener {
        void onCheckChanged(final int index, boolean checked);
    }

    /**
     * setEnabled runs before the stroke call so the button background has already switched state
     * when the stroke helpers pick its current drawable.
     */
    public void updateConfirmState() {
        if (consentTwoChecked && consentOneChecked) {
            confirmButton.setEnabled(true);
            applyConfirmStroke();
        } else {
            confirmButton.setEnabled(false);
            clearConfirmStroke();
        }
    }


}
