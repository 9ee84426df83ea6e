/*
 * Handles the buttons of the fallback description page, which is tracked as page "2". Option 1
 * saves consent to both data collection and personalised ads, clears the manager's dialog-showing
 * flag and stores the launcher show flag. It then reports code 12 to the launcher delegate and
 * logs a TYPE_ALLOW_BOTH confirmation. Any other option logs "goForward" and opens the partner
 * list in launcher mode, where both toggles start as allowed.
 */
package app.privacy;

import com.common.common.utils.LogUtils;
import com.google.ads.consent.GDPRHelper;

import consent.GdprStateManager;

import gdpr.BaseGdprPage;

public class FallbackDialogCallback implements BaseGdprPage.PageListener {
    public final ShowFallbackDialogTask task;
    public FallbackDialogCallback(ShowFallbackDialogTask task) {
        this.task = task;
    }
    @Override
    public void onDismiss() {
    }
    @Override
    public boolean onButtonClicked(int dialogId, int optionId) {
        if (optionId == 1) {
            GdprStateManager.getInstance().setAllowCollectData(GdprManager.getAppContext(task.manager), true);
            GdprStateManager.getInstance().setAllowPersonalAds(GdprManager.getAppContext(task.manager), true);
            GdprManager.setDialogShowing(task.manager, false);
            GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
            if (GdprManager.getLauncherDelegate(task.manager) != null) {
                GdprManager.getLauncherDelegate(task.manager).onComplete(0, 12, null);
            }
            LogUtils.log(
                    "GDPRProvider",
                    "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true."
            );
            task.manager.trackDialogEvent("2", "confirmation", "TYPE_ALLOW_BOTH");
        } else {
            task.manager.trackDialogEvent("2", "goForward", null);
            // The partner page receives null as its request type, but the events still carry the
            // manager's own requestType field, which is "FROM_LAUNCHER" on this path.
            GdprManager.showPartnerListFrom(task.manager, task.context, null, false);
        }
        return true;
    }
}
