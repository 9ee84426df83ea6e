/*
 * When a row in the partner list is selected, opens that partner's privacy policy in the activity
 * that showed the list.
 */
package app.privacy;

import android.app.Activity;

import com.common.common.utils.LogUtils;

import gdpr.Gdpr3Page;

import app.gdpr.partner.PartnerAdapter;

public class PartnerLinkClickCallback implements Gdpr3Page.ItemSelectListener {
    public final PartnerListTask task;
    public PartnerLinkClickCallback(PartnerListTask task) {
        this.task = task;
    }
    @Override
    public void onItemSelected(PartnerAdapter.PartnerItem item, int position) {
        LogUtils.log("GDPRProvider","Company == " + item.getTitle() + ",Link == " + item.getCode());
        // PartnerListTask stores the policy URL as the item's code, so getCode supplies the link
        // to open.
        GdprManager.openPartnerPolicy((Activity) task.context, item.getTitle(), item.getCode(), item.getCode());
    }
}
