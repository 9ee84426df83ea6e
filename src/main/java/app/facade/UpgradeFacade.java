/*
 * Logs each call under the tag UpgradeHelper, then forwards it to one of two providers from
 * ServiceLocator. UpgradeProvider handles welcome config and the upgrade dialog;
 * ForeignUpgradeProvider handles the update entrance, click dialog and config dialog. The two are
 * looked up independently, so one may be present while the other is missing. Without the matching
 * provider, void calls do nothing and shouldShowUpdateEntrance returns false.
 */
package app.facade;

import android.content.Context;

import com.common.common.utils.LogUtils;
import com.common.route.upgrade.ForeignUpgradeProvider;
import com.common.route.upgrade.IUpgradeCallBack;
import com.common.route.upgrade.UpgradeProvider;

import router.ServiceLocator;

/**
 * 升级门面类
 * 集中处理应用升级相关功能
 */
public class UpgradeFacade {

    /**
     * Shared log tag for every method here.
     */
    private static String tag = "UpgradeHelper";

    /**
     * 加载欢迎界面配置信息
     */
    public static void loadWelcomeConfig() {
        LogUtils.info(tag, "call onWelcomeLoadConfig method");

        UpgradeProvider upgradeProvider = ServiceLocator.getInstance().getProvider(UpgradeProvider.class);
        if (upgradeProvider != null) {
            upgradeProvider.onWelcomeLoadConfig();
        }
    }

    /**
     * 检查是否显示更新入口
     *
     * @return true表示显示更新入口
     */
    public static boolean shouldShowUpdateEntrance() {
        LogUtils.info(tag, "call checkShowUpdateEntrance method");

        ForeignUpgradeProvider upgradeProvider = ServiceLocator.getInstance().getProvider(ForeignUpgradeProvider.class);
        if (upgradeProvider != null) {
            return upgradeProvider.checkShowUpdateEntrance();
        }

        // Returned when ForeignUpgradeProvider is missing.
        return false;
    }

    /**
     * 显示点击升级对话框
     */
    public static void showClickUpgradeDialog() {
        LogUtils.info(tag, "call showClickDialog method");

        ForeignUpgradeProvider upgradeProvider = ServiceLocator.getInstance().getProvider(ForeignUpgradeProvider.class);
        if (upgradeProvider != null) {
            upgradeProvider.showClickDialog();
        }
    }

    /**
     * 显示升级对话框
     *
     * @param callBack 升级回调接口
     */
    public static void showUpgradeDialog(IUpgradeCallBack callBack) {
        LogUtils.info(tag, "call showUpgradeDialog method");

        UpgradeProvider upgradeProvider = ServiceLocator.getInstance().getProvider(UpgradeProvider.class);
        // Without an UpgradeProvider, the callback still receives showDialogCallback with 0; a
        // null callback is skipped. With a provider, the callback is handed on to
        // showUpgradeDialog.
        if (upgradeProvider == null) {
            if (null != callBack) {
                callBack.showDialogCallback(0);
            }
        } else {
            upgradeProvider.showUpgradeDialog(callBack);
        }
    }

    /**
     * 显示配置对话框
     * @param context 上下文
     */
    public static void showConfigDialog(Context context) {
        LogUtils.info(tag, "call showConfigDialog method");

        // Uses ForeignUpgradeProvider, not UpgradeProvider, so this dialog depends on a different
        // registration than showUpgradeDialog.
        ForeignUpgradeProvider upgradeProvider = ServiceLocator.getInstance().getProvider(ForeignUpgradeProvider.class);
        if (upgradeProvider != null) {
            upgradeProvider.showConfigDialog(context);
        }
    }
}
