package com.common.common.login;

import com.common.common.utils.LogUtils;
import com.common.route.account.AccountLoginProvider;

import app.facade.LoginCallbacks;
import router.ServiceLocator;

/**
 * 登录管理：通过登录模块（AccountLoginProvider）登录
 */
public class LoginManager {

    private static final String TAG = "COM-LoginManager";

    private static volatile LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * A forced login opens the module's login even when a player is logged in already; otherwise
     * it opens only while the login state is 0 (nobody logged in). As with the facade's login
     * calls, the module reports the result itself; without a module the callback gets code 2.
     */
    public void login(boolean forceLogin, LoginCallbacks.Callback callback) {
        // The provider is looked up on every call, so a module registered later is still used.
        AccountLoginProvider provider = ServiceLocator.getInstance().getProvider(AccountLoginProvider.class);
        if (provider == null) {
            LogUtils.info(TAG, "login: no login module");
            // Code 2 means there is no login module. Only this path calls the callback, and it
            // does so synchronously.
            callback.onResult(2, "没有登录实现");
            return;
        }
        LogUtils.info(TAG, "login, forceLogin: " + forceLogin);
        // Without force, a logged-in player (state other than 0) triggers nothing, and the
        // callback is not called here.
        if (forceLogin || provider.serverLoginState() == 0) {
            provider.serverLoginApp();
        }
    }
}
