/*
 * Declares the calls the account login module must answer, covering logins with and without UI,
 * account binding, user-info queries, data upload and logout. Every method is abstract, so any
 * change to a signature must be made in every implementation and every caller.
 */
package com.common.route.account;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Route contract of the account login module; AccountLoginFacade calls it when one is registered.
 */
public interface AccountLoginProvider {

    /**
     * The boolean chooses the kind of account whose user centre is shown.
     */
    void serverLoginShowUserCenter(boolean isHwAccount);

    void serverNoUiBindAccount(String code1, String code2, String uid, String accountNo);

    void serverLoginGetData1_5(String data);

    void serverLoginExit();

    /**
     * Returns the user info as one string.
     */
    String serverLoginGetHwUserInfo();

    void serverNoUiLoginApp(String account, String password, String extra);

    void serverLoginAppOtherType(int loginType);

    /**
     * The login state comes back as an int.
     */
    int serverLoginState();

    void serverNoUiUnBindAccount(String code1, String code2, String uid, String accountNo);

    void init(Application application);

    void serverLoginUploadData1_5(String pkg, String data);

    void serverLoginApp();

    void serverClearUserData();

    void serverChangeLoginAccount();

    void serverLoginGetData(String data);

    void doAccountLoginOff();

    void serverLoginGetUnionCode(String pkg, String data);

    void initInGameFirstSceneLoadEnd(Context context);

    /**
     * Takes the three arguments of Activity.onActivityResult, so a host activity can forward them
     * unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The same boolean account choice as serverLoginShowUserCenter, returning the info as a
     * string.
     */
    String serverLoginGetUserInfo(boolean isHwAccount);

    void serverTouristBindThridLogin();

    void loginComStatic(int loginType, String data);

    void serverNoUiLoginUpDateAccount(String account, String password, String extra);

    String serverLoginSupportItemInfo();

    void serverLoginUploadData(String pkg, String unionCode);
}
