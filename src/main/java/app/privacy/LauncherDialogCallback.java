/*
 * Handles the buttons of the launcher check page, which is tracked as page "1". Option 1 saves
 * consent to both data collection and personalised ads, clears the manager's dialog-showing flag
 * and stores the launcher show flag. It then reports code 12 to the launcher delegate and logs
 * TYPE_ALLOW_BOTH. Any other option logs "goForward" and moves on to the fallback description
 * page.
 */
package app.privacy;

import com.common.common.utils.LogUtils;
import com.google.ads.consent.GDPRHelper;

import consent.GdprStateManager;

import gdpr.BaseGdprPage;

public class LauncherDialogCallback implements BaseGdprPage.PageListener {
    public final ShowLauncherDialogTask task;
    public LauncherDialogCallback(ShowLauncherDialogTask task) {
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
            LogUtils.log(
                    "GDPRProvider",
                    "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true."
            );
            if (GdprManager.getLauncherDelegate(task.manager) != null) {
                GdprManager.getLauncherDelegate(task.manager).onComplete(0, 12, null);
            }
            task.manager.trackDialogEvent("1", "confirmation", "TYPE_ALLOW_BOTH");
        } else {
            task.manager.trackDialogEvent("1", "goForward", null);
            // Moving on leaves isShowingDialog true, so isShowingGDPRDialog keeps reporting a
            // dialog while the later pages are open.
            GdprManager.showFallbackDialog(task.manager, task.context);
        }
        return true;
    }
}
