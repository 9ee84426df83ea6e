/*
 * Callback that receives the upgrade dialog's outcome as an int.
 */
package com.common.route.upgrade;

/**
 * Answer of UpgradeProvider.showUpgradeDialog.
 */
public interface IUpgradeCallBack {

    void showDialogCallback(int result);
}
