package com.common.route.upgrade;

import android.content.Context;

/**
 * Route contract of the overseas app upgrade module (UpgradeFacade).
 */
public interface ForeignUpgradeProvider {

    boolean checkShowUpdateEntrance();

    void showClickDialog();

    void showConfigDialog(Context context);
}
