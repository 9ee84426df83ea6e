/*
 * Declares the consent queries and dialogs of the privacy module. Most queries take a Context, and
 * the two dialog calls report their outcome to a NewGDPRDelegate rather than returning it.
 */
package com.common.route.privacy;

import android.content.Context;

/**
 * Route contract of the privacy (GDPR consent) module; GdprManager implements it.
 */
public interface GDPRProvider {

    boolean canCollectDataInEEA(Context context);

    boolean canUsePrivacyDataInEEA(Context context);

    int getGDPRStateCode(Context context);

    void init(Context context);

    boolean isAllowShowPersonalAds(Context context);

    boolean isAlreadyAgreedGDPR();

    boolean isSatisfiedGDPREngagement();

    boolean isShowingGDPRDialog();

    boolean isUseUmp();

    boolean locationInEeaOrUnknown();

    void setUmpResultListener(UmpResultListener listener);

    /**
     * The outcome arrives through the delegate, not a return value.
     */
    void showGDPRInApp(Context context, int adsState, String requestType, NewGDPRDelegate delegate);

    void showGDPRInLauncher(Context context, NewGDPRDelegate delegate);
}
