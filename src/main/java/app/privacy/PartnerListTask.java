/*
 * Builds and shows the partner list page (page "3") on the UI thread. It reads the bundled
 * GDPR.json through the manager and turns each entry of its "companies" array into an item holding
 * the company name and policy URL. The items go to the page along with three callbacks that share
 * this task's manager, context, mode and request type. In in-app mode the page's two toggles start
 * from the current consent checks; in launcher mode both start as allowed. A missing or unreadable
 * file still shows the page, with an empty list.
 */
package app.privacy;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gdpr.Gdpr3Page;

import app.gdpr.partner.PartnerAdapter;

public class PartnerListTask implements Runnable {
    public final GdprManager manager;
    public final boolean isInApp;
    public final Context context;
    public final String requestType;
    public PartnerListTask(GdprManager manager, boolean isInApp, Context context, String requestType) {
        this.manager = manager;
        this.isInApp = isInApp;
        this.context = context;
        this.requestType = requestType;
    }

    @Override
    public void run() {
        List<PartnerAdapter.PartnerItem> partners = new ArrayList<>();
        // Stays null when the asset is missing, the JSON is malformed or it has no "companies"
        // array; each of these is caught, and the list stays empty.
        JSONArray companies = null;
        try {
            String json = manager.readGdprJson();
            JSONObject data = new JSONObject(json);
            companies = data.getJSONArray("companies");
            Log.d("", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (companies != null) {
            // Each entry is parsed on its own. An entry missing a field or holding a non-string
            // value is skipped, and the others are kept.
            for (int i = 0; i < companies.length(); ++i) {
                try {
                    JSONObject company = (JSONObject) companies.get(i);
                    String companyName = (String) company.get("company_name");
                    String policyUrl = (String) company.get("policy_url");
                    PartnerAdapter.PartnerItem item = new PartnerAdapter.PartnerItem();
                    item.setTitle(companyName);
                    item.setCode(policyUrl);
                    partners.add(item);
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
        // The page takes privacy-data use before data collection in its argument order.
        boolean canUsePrivacyData, canCollectData;
        if (isInApp) {
            canUsePrivacyData = manager.canUsePrivacyDataInEEA(context);
            canCollectData = manager.canCollectDataInEEA(context);
        } else {
            canUsePrivacyData = true;
            canCollectData = true;
        }

        new Gdpr3Page(
                context,
                canUsePrivacyData,
                canCollectData,
                requestType,
                partners,
                new PartnerListDialogCallback(this),
                new PartnerListIgnoreCallback(this),
                new PartnerLinkClickCallback(this)
        ).showDialog();
        // The show event is logged after showDialog returns.
        manager.trackDialogEvent("3", "show", null);
    }
}
