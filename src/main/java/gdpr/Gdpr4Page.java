/*
 * Shows a plain information page. initStyle inflates a portrait or landscape layout, sets the
 * title, subtitle and confirm text, hides the look-more button and shows one joined tip string.
 * bindViews scales the xx group.
 */
package gdpr;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.common.gdpr.R;

public class Gdpr4Page extends GdprPage
{

    public Gdpr4Page(Context context, PageListener listener) {
        super(context, listener);
    }

    @Override
    public void bindViews(float scale, View rootView) {
        super.bindViews(scale, rootView);
        LinearLayout descGroup = rootView.findViewById(R.id.xx);
        applyScale(scale, descGroup);
    }


    @Override
    public void initStyle() {
        super.initStyle();

        getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page4 : R.layout.gdpr_page4_l, contentFrameView);

        titleView.setText(R.string.COM_GDPR_PAGE1_1);
        subTitleView.setText(R.string.COM_GDPR_PAGE1_2);
        confirmButton.setText(R.string.COM_GDPR_PAGE1_5);
        lookMoreButton.setVisibility(View.GONE);
        bottomTipsView.setVisibility(View.VISIBLE);

        String beginStr = getActivity().getResources().getString(R.string.COM_GDPR_PAGE1_3);
        String addStr = getActivity().getResources().getString(R.string.COM_GDPR_PAGE1_4);
        // The two strings are joined with no separator, so any spacing must come from the
        // resources.
        bottomTipsView.setText(beginStr + addStr);



    }


}
