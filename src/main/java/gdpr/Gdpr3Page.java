/*
 * Builds a consent page with two check boxes and a grid of partners, and reports the user's choice
 * through the base page's onButtonClick. initStyle inflates a portrait or landscape layout and
 * looks up the views, and bindViews scales them and records the ratio. The constructor wires
 * listeners to those views, which therefore must already be assigned when super returns. Each
 * check box keeps its own boolean up to date, and the confirm button folds both into one code. A
 * link in the bottom message reports code 1000 instead.
 */
package gdpr;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.gdpr.partner.PartnerAdapter;
import app.gdpr.partner.PartnerAdapter.PartnerItem;

import com.common.gdpr.R;
import com.common.ui.customAlert.CustomImageView;

import java.util.List;

/**
 * Page with two consent checkboxes and the partner list.
 */
public class Gdpr3Page extends GdprPage {
    private CustomImageView check2;
    private CustomImageView check1;
    private TextView privacyDesc;
    private TextView check1Message;
    private TextView check2Message;
    private TextView checkBottomMsg;
    private TextView sdkList;
    private GridView sdkGrid;
    private TextView coinTips;

    private GdprCheckPage.CheckChangeListener checkListener;
    private List<PartnerItem> items;
    /**
     * Stays null until bindViews sets it. It has no initializer, so a value set while the super
     * constructor runs is not overwritten afterwards.
     */
    private Float scaleRatio;

    /**
     * Current box states, read by the confirm button: check2 drives personalAdsChecked and check1
     * drives collectDataChecked.
     */
    private boolean personalAdsChecked;
    private boolean collectDataChecked;


    public interface ItemSelectListener {
        void onItemSelected(PartnerItem item, int position);
    }


    public Gdpr3Page(Context context, boolean personalAdsAllowed, boolean collectDataAllowed, String coinTips, List<PartnerItem> data, PageListener listener, final GdprCheckPage.CheckChangeListener checkListener, final ItemSelectListener itemSelectListener) {
        super(context, listener);
        collectDataChecked = collectDataAllowed;
        personalAdsChecked = personalAdsAllowed;
        this.checkListener = checkListener;
        this.items = data;

        check2.setChecked(personalAdsAllowed);
        check1.setChecked(collectDataAllowed);
        // The stored state follows the box only when a checkListener was given. check1 is reported
        // with id 2 and check2 with id 1.
        check1.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                if (checkListener != null) {
                    collectDataChecked = isChecked;
                    checkListener.onCheckChanged(2, isChecked);
                }
            }
        });
        check2.setOnCheckStateChange(new CustomImageView.OnCheckStateChangeListener() {
            @Override
            public void onCheckStateChanged(boolean isChecked) {
                if (checkListener != null) {
                    personalAdsChecked = isChecked;
                    checkListener.onCheckChanged(1, isChecked);
                }
            }
        });
        // The parameter shadows the field of the same name, hence this.coinTips. With null or
        // empty text the view keeps its layout visibility.
        if (!TextUtils.isEmpty(coinTips)) {
            this.coinTips.setVisibility(View.VISIBLE);
            this.coinTips.setText(coinTips);
        }
        final PartnerAdapter adapter = new PartnerAdapter();
        sdkGrid.setAdapter(adapter);
        sdkGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list handed to the adapter, so the grid and items
                // must stay in step. itemSelectListener must be non-null when an item is tapped.
                PartnerItem item = items.get(position);
                itemSelectListener.onItemSelected(item, position);
            }
        });
        // scaleRatio is only non-null after bindViews has run. Otherwise the adapter keeps its own
        // text size.
        if (scaleRatio != null) {
            adapter.setTextSize(scaleRatio);
        }
        adapter.setItems(items, getActivity());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code adds 10 for data collection and 100 for personalised ads: both give
                // 110, only ads 100, only data 10, and neither 0.
                int ret = 0;
                if (collectDataChecked) {
                    ret += 10;
                }
                if (personalAdsChecked) {
                    ret += 100;
                }
                onButtonClick(view, ret);
            }
        });
        // In landscape the title gets a 5 dp bottom margin and the subtitle is hidden.
        if (!isPortrait()) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();

            lp.bottomMargin = dpToPx(getActivity(), 5.0F);

            titleView.setLayoutParams(lp);
            subTitleView.setVisibility(View.GONE);
        }

    }


    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and flags, so a tap calls
     * onButtonClick with code 1000 instead of opening the link. Start, end and flags are read
     * before removeSpan, since a removed span no longer has a position.
     */
    private void makeSpanClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onButtonClick(view, 1000);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }


    /**
     * Parses the HTML with compact mode on API 24 and later and with the older parser before that.
     * It then copies the result into a mutable builder so its link spans can be swapped.
     */
    private CharSequence htmlToClickable(String htmlText) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml(htmlText);
        }
        //复制原spanned的所有内容到strBuilder
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
        //获取全部的Span
        URLSpan[] urls = strBuilder.getSpans(0, spanned.length(), URLSpan.class);
        // The spans are fetched into an array first, so changing the builder inside the loop does
        // not affect the iteration.
        for (URLSpan span : urls) {
            makeSpanClickable(strBuilder, span);
        }
        return strBuilder;
    }


    @Override
    public void bindViews(float scale, View rootView) {
        super.bindViews(scale, rootView);
        this.scaleRatio = scale;
        View rl1 = rootView.findViewById(R.id.rl1);
        View rl2 = rootView.findViewById(R.id.rl2);
        // rl1 and rl2 are looked up here rather than kept as fields.
        applyScale(scale, sdkList, checkBottomMsg, coinTips, check2Message, check1Message, rl1, rl2, privacyDesc, check2, check1);
    }


    @Override
    public void initStyle() {
        super.initStyle();

        // The portrait and landscape layouts must both define every id looked up below, or the
        // matching fields stay null.
        getActivity().getLayoutInflater().inflate(isPortrait() ? R.layout.gdpr_page3 : R.layout.gdpr_page3_l, contentFrameView);

        this.check2 = contentFrameView.findViewById(R.id.check2);
        this.check1 = contentFrameView.findViewById(R.id.check1);
        this.checkBottomMsg = contentFrameView.findViewById(R.id.checkBottomMsg);
        this.privacyDesc = contentFrameView.findViewById(R.id.privacyDesc);
        this.sdkList = contentFrameView.findViewById(R.id.sdkList);
        this.sdkGrid = contentFrameView.findViewById(R.id.gridView);
        this.coinTips = contentFrameView.findViewById(R.id.coinTips);
        this.check1Message = contentFrameView.findViewById(R.id.check1Msg);
        this.check2Message = contentFrameView.findViewById(R.id.check2Msg);

        titleView.setText(R.string.COM_GDPR_PAGE3_1);
        privacyDesc.setText(R.string.COM_GDPR_PAGE3_2);
        check1Message.setText(R.string.COM_GDPR_PAGE3_3);
        check2Message.setText(R.string.COM_GDPR_PAGE3_4);
        String checkBottomHtmlMsg = getActivity().getResources().getString(R.string.COM_GDPR_PAGE3_5);
        checkBottomMsg.setText(htmlToClickable(checkBottomHtmlMsg));
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        checkBottomMsg.setMovementMethod(LinkMovementMethod.getInstance());
        sdkList.setText(R.string.COM_GDPR_PAGE3_6);
        confirmButton.setText(R.string.COM_GDPR_PAGE3_7);
        lookMoreButton.setText(R.string.COM_GDPR_PAGE3_8);


        // When the second message is longer, coinTips is anchored to the right of rl2. This
        // applies only if its layout params are RelativeLayout params.
        if (check2Message.getText().length() > check1Message.getText().length()) {
            if (coinTips.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coinTips.getLayoutParams();
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.rl2);
                coinTips.setLayoutParams(lp);
            }
        }
    }


}
