/*
 * Turns a result from the partner list page (page "3") into saved consent and a delegate code.
 * Option 1000 opens the privacy policy. Options 1 to 9 go back: in-app mode ends with code 4, and
 * launcher mode returns to the fallback page. Any other option encodes the two choices in its tens
 * and hundreds digits; they are saved to GdprStateManager and reported as 12, 13, 2 or 3. In-app
 * results go to the in-app delegate with the stored in-app state, and launcher results go to the
 * launcher delegate with 0.
 */
package app.privacy;

import com.common.common.utils.LogUtils;
import com.google.ads.consent.GDPRHelper;

import java.util.Locale;

import consent.GdprStateManager;

import gdpr.BaseGdprPage;

/**
 * Handles the partner list result in both in-app and launcher mode; task.isInApp is true for in-app.
 */
public class PartnerListDialogCallback implements BaseGdprPage.PageListener {
    public final PartnerListTask task;
    public PartnerListDialogCallback(PartnerListTask task) {
        this.task = task;
    }
    @Override
    public void onDismiss() {
    }
    @Override
    public boolean onButtonClicked(int dialogId, int optionId) {
        // 1000: 打开隐私政策
        if (optionId == 1000) {
            GdprManager.openPrivacyPolicy(task.manager, task.context);
            // The only path in this method that returns false.
            return false;
        }
        // Zero and values from 10 up count as a save. Values from 1 to 9, and any negative value,
        // go back.
        if (optionId != 0 && optionId < 10) {
            // goback
            if (task.isInApp) {
                if (GdprManager.getInAppDelegate(task.manager) != null) {
                    // An in-app go-back saves nothing and reports code 4 along with the stored
                    // in-app state.
                    GdprManager.getInAppDelegate(task.manager).onComplete(
                            GdprManager.getInAppState(task.manager),
                            4,
                            null
                    );
                }
                task.manager.trackDialogEvent("3", "goBack", null);
            } else {
                task.manager.trackDialogEvent("3", "goBack", null);
                // A launcher go-back returns to the fallback page, whose non-accept option leads
                // back to this list.
                GdprManager.showFallbackDialog(task.manager, task.context);
            }
        } else {
            // 十位为 1 表示允许收集数据，百位为 1 表示允许个性化广告
            boolean isAllowCollectData = (optionId % 100 == 10);
            boolean isAllowPA = (optionId / 100 == 1);
            GdprStateManager.getInstance().setAllowCollectData(GdprManager.getAppContext(task.manager), isAllowCollectData);
            GdprStateManager.getInstance().setAllowPersonalAds(GdprManager.getAppContext(task.manager), isAllowPA);
            // Cleared on every save, in both modes.
            GdprManager.setDialogShowing(task.manager, false);
            // The delegate gets 12 when both are allowed, 13 for collection only, 2 for ads only
            // and 3 for neither. When no delegate is stored, the choice is saved but nothing is
            // reported.
            if (task.isInApp) {
                if (GdprManager.getInAppDelegate(task.manager) != null) {
                    if (!isAllowCollectData) {
                        if (isAllowPA) {
                            GdprManager.getInAppDelegate(task.manager).onComplete(
                                    GdprManager.getInAppState(task.manager),
                                    2,
                                    null
                            );
                        } else {
                            GdprManager.getInAppDelegate(task.manager).onComplete(
                                    GdprManager.getInAppState(task.manager),
                                    3,
                                    null
                            );
                        }
                    } else {
                        if (isAllowPA) {
                            GdprManager.getInAppDelegate(task.manager).onComplete(
                                    GdprManager.getInAppState(task.manager),
                                    12,
                                    null
                            );
                        } else {
                            GdprManager.getInAppDelegate(task.manager).onComplete(
                                    GdprManager.getInAppState(task.manager),
                                    13,
                                    null);
                        }
                    }
                }
            } else {
                // The launcher show flag is stored only in launcher mode.
                GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
                if (GdprManager.getLauncherDelegate(task.manager) != null) {
                    if (!isAllowCollectData) {
                        if (isAllowPA) {
                            GdprManager.getLauncherDelegate(task.manager).onComplete(
                                    0,
                                    2,
                                    null);
                        } else {
                            GdprManager.getLauncherDelegate(task.manager).onComplete(
                                    0,
                                    3,
                                    null
                            );
                        }
                    } else {
                        if (isAllowPA) {
                            GdprManager.getLauncherDelegate(task.manager).onComplete(
                                    0,
                                    12,
                                    null
                            );
                        } else {
                            GdprManager.getLauncherDelegate(task.manager).onComplete(
                                    0,
                                    13,
                                    null
                            );
                        }
                    }
                }
            }
            LogUtils.log("GDPRProvider", String.format(
                    Locale.ENGLISH,
                    "用户保存GDPR设置 Allow Collect Data == %s, Allow Ads Personalized == %s.",
                    isAllowCollectData ? "true" : "false",
                    !isAllowPA ? "false" : "true"
            ));
            // The event records the same four cases as the delegate code.
            if (isAllowCollectData && isAllowPA) {
                task.manager.trackDialogEvent("3", "confirmation", "TYPE_ALLOW_BOTH");
            } else if (isAllowCollectData) {
                task.manager.trackDialogEvent("3", "confirmation", "TYPE_ALLOW_DATA_COLLECTION");
            } else if (isAllowPA) {
                task.manager.trackDialogEvent("3", "confirmation", "TYPE_ALLOW_PA_ONLY");
            } else {
                task.manager.trackDialogEvent("3", "confirmation", "NOT_ALLOW_BOTH");
            }
        }
        return true;
    }
}
