package com.common.route.banhao;

import android.app.Activity;
import android.content.Context;

/**
 * Route contract of the license-number (banhao) module (BanhaoFacade).
 */
public interface BanhaoProvider {

    void showBanhao(Context context);

    /**
     * Needs an Activity, unlike showBanhao, which takes any Context.
     */
    String getBanhaoInGame(Activity activity);
}
