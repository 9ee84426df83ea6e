package com.common.route.upgrade;

/**
 * Route contract of the app upgrade module (UpgradeFacade).
 */
public interface UpgradeProvider {

    void onWelcomeLoadConfig();

    void showUpgradeDialog(IUpgradeCallBack callBack);
}
