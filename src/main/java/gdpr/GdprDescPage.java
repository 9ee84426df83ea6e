/*
 * Shows the data-use description page: initStyle fills the shared content frame with the portrait
 * or landscape layout and sets every text, and bindViews extends the base scaling to the three
 * description groups, their sub-groups and icons. It keeps no state; both buttons are handled by
 * GdprPage.
 */
package gdpr;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.gdpr.R;

public class GdprDescPage extends GdprPage {
    private TextView desc1View;
    private TextView desc2View;
    private TextView desc3View;
    private TextView dataDescView;

    public GdprDescPage(Context context, PageListener pageListener) {
        super(context, pageListener);
    }

    @Override
    public void bindViews(float fScale, View parentView) {
        // The description views used below were assigned by initStyle, which buildContentView
        // calls before scaleLayout, so they are already set when scaling reaches them.
        super.bindViews(fScale, parentView);

        View group1 = parentView.findViewById(R.id.group1);
        View group2 = parentView.findViewById(R.id.group2);
        View group3 = parentView.findViewById(R.id.group3);

        View group_sub1 = parentView.findViewById(R.id.group_sub1);
        View group_sub2 = parentView.findViewById(R.id.group_sub2);
        View group_sub3 = parentView.findViewById(R.id.group_sub3);

        View imageV1 = parentView.findViewById(R.id.imageV1);
        View imageV2 = parentView.findViewById(R.id.imageV2);
        View imageV3 = parentView.findViewById(R.id.imageV3);

        applyScale(fScale, group1, group2, group3, group_sub1, group_sub2, group_sub3
                , imageV1, imageV2, imageV3
                , desc1View, desc2View, desc3View, dataDescView);
    }

    @Override
    public void initStyle() {
        // Runs first because it sets isAppVersion, which the title, subtitle and first description
        // choices below read.
        super.initStyle();
        getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page2 : R.layout.gdpr_page2_l, contentFrameView);
        dataDescView = contentFrameView.findViewById(R.id.dataDesc);
        desc1View = contentFrameView.findViewById(R.id.desc1Msg);
        desc2View = contentFrameView.findViewById(R.id.desc2Msg);
        desc3View = contentFrameView.findViewById(R.id.desc3Msg);

        titleView.setText(isAppVersion ? R.string.COM_GDPR_PAGE2_1_app : R.string.COM_GDPR_PAGE2_1);
        subTitleView.setText(isAppVersion ? R.string.COM_GDPR_PAGE2_2_app : R.string.COM_GDPR_PAGE2_2);
        dataDescView.setText(R.string.COM_GDPR_PAGE2_3);
        desc1View.setText(isAppVersion ? R.string.COM_GDPR_PAGE2_4_app : R.string.COM_GDPR_PAGE2_4);
        desc2View.setText(R.string.COM_GDPR_PAGE2_5);
        desc3View.setText(R.string.COM_GDPR_PAGE2_6);

        // Buttons get fixed strings on this page, with no app-version variant.
        confirmButton.setText(R.string.COM_GDPR_PAGE2_7);
        lookMoreButton.setText(R.string.COM_GDPR_PAGE2_8);
    }
}
