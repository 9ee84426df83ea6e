// Stand-in for the UmpHelper wrapper over Google's User Messaging Platform
// (com.google.android.ump): no UMP service here, so no form is shown and no UMP consent is given.
package com.google.ads.consent;

import android.content.Context;

import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

public class UmpHelper {
    private static final UmpHelper instance = new UmpHelper();

    public static UmpHelper getInstance() {
        return instance;
    }

    public boolean getUserConsent(Context context) {
        return false;
    }

    public boolean isLocationInEur(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void setUmpResultListener(UmpResultListener listener) {
    }

    public void showPrivacyOptionsForm(Context context) {
    }

    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        if (delegate != null) {
            delegate.onComplete(0, 0, "UMP is not available");
        }
    }
}
