/*
 * Static entry points for account login, binding, user info and logoff, each forwarding to
 * whatever AccountLoginProvider ServiceLocator returns at the moment of the call. Nothing is
 * cached: every method except loginWithForceConfig repeats the lookup, so a provider registered
 * later is used by the next call. When the lookup yields null, the plain void calls do nothing,
 * string getters return an empty string and getLoginState returns 0. The login methods that take a
 * callback report a result code through it instead, and logoffAccount falls back to another
 * implementation. loginWithForceConfig reads online configuration and delegates to LoginManager.
 */
package app.facade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.common.common.CommonConfig;
import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;
import com.common.common.login.LoginManager;
import com.common.common.utils.ParseUtils;
import com.common.route.account.AccountLoginProvider;

import router.ServiceLocator;

/**
 * 账号登录门面类
 * 集中处理账号登录功能
 */
public class AccountLoginFacade {

    /**
     * 显示用户中心
     */
    public static void showUserCenter(boolean isHwAccount) {
        // The provider is resolved on every call; a null result means no account-login
        // implementation is present, and the user center is then skipped without any signal to the
        // caller.
        AccountLoginProvider provider = ServiceLocator.getInstance().getProvider(AccountLoginProvider.class);
        if (provider != null) {
            provider.serverLoginShowUserCenter(isHwAccount);
        }
    }

    /**
     * 账户绑定
     */
    public static void bindAccountNoUi(String code1, String code2, String uid, String accountNo) {
            // The four values are passed through unchanged; without a provider nothing happens,
            // and since the method returns nothing the caller cannot tell the bind was skipped.
            AccountLoginProvider accountLoginProvider = ServiceLocator
                    .getInstance()
                    .getProvider(AccountLoginProvider.class);
            if (accountLoginProvider != null) {
                accountLoginProvider.serverNoUiBindAccount(code1, code2, uid, accountNo);
            }
    }

    /**
     * Calls the provider's serverLoginGetData1_5; loginGetData further down has the same shape but
     * calls serverLoginGetData instead.
     */
    public static void loginWithData(String data) {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                    accountLoginProvider.serverLoginGetData1_5(data);
                }
    }


    /**
     * 带强制登录参数的登录接口
     */
    public static void loginWithForceConfig(LoginCallbacks.Callback callback) {
        // 获取强制登录配置
        String forceLoginParameter = CommonConfig.getOnlineConfigParams(UserAppHelper.getInstance().getAppContext(), "dbt_force_login");
        // forceLogin is true only when the parsed result equals exactly 1. The online parameter
        // dbt_force_login is parsed together with the stored forceLogin preference, which is read
        // with 0 as its default. A result of 1 forces login, while 0 or 2 does not.
        boolean forceLogin = ParseUtils.parseInt(forceLoginParameter, CommonPrefs.getInt("forceLogin", 0)) == 1;

        // 使用登录管理器
        LoginManager.getInstance().login(forceLogin, callback);
    }

    /**
     * Without a provider the exit request returns with no effect.
     */
    public static void exitLogin() {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                accountLoginProvider.serverLoginExit();
                }
    }

    /**
     * Returns the provider's string as is; an empty string comes back when no provider is
     * registered, which looks the same as a provider that itself returns an empty string.
     */
    public static String getHwUserInfo() {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                return accountLoginProvider.serverLoginGetHwUserInfo();
                } else {
                return "";
                }
    }

    /**
     * The callback is used only when no provider is found: it receives code 2 with a message
     * saying there is no login implementation. With a provider present, the callback is not passed
     * to serverNoUiLoginApp. In the missing-provider case the callback must be non-null, or the
     * call throws NullPointerException.
     */
    public static void loginAppNoUi(String account, String password, String extra, LoginCallbacks.Callback callback) {
            AccountLoginProvider accountLoginProvider = ServiceLocator
                    .getInstance()
                    .getProvider(AccountLoginProvider.class);
            if (accountLoginProvider != null) {
                accountLoginProvider.serverNoUiLoginApp(account, password, extra);
            } else {
            callback.onResult(2, "没有登录实现");
            }
    }

    /**
     * Same pattern as loginAppNoUi: loginType goes to the provider untouched, and only the
     * missing-provider branch calls the callback, with code 2 and a non-null callback required.
     */
    public static void loginAppOtherType(int loginType, LoginCallbacks.Callback callback) {
            AccountLoginProvider accountLoginProvider = ServiceLocator
                    .getInstance()
                    .getProvider(AccountLoginProvider.class);
            if (accountLoginProvider != null) {
                accountLoginProvider.serverLoginAppOtherType(loginType);
            } else {
            callback.onResult(2, "没有登录实现");
            }
    }

        /**
         * Without a provider the reported state is 0; every other value comes from
         * serverLoginState.
         */
        public static int getLoginState() {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                return accountLoginProvider.serverLoginState();
                } else {
                return 0;
                }
        }

            /**
             * Mirror of bindAccountNoUi, taking the same four arguments and forwarding them to the
             * unbind call.
             */
            public static void unbindAccountNoUi(String code1, String code2, String uid, String accountNo) {
                    AccountLoginProvider accountLoginProvider = ServiceLocator
                            .getInstance()
                            .getProvider(AccountLoginProvider.class);
                    if (accountLoginProvider != null) {
                        accountLoginProvider.serverNoUiUnBindAccount(code1, code2, uid, accountNo);
                    }
            }

            /**
             * Passes the Application to the provider's init only if a provider is registered now.
             * Later facade calls still do their own lookups, so they are not tied to this call
             * having run.
             */
            public static void init(Application application) {
                        com.common.route.account.AccountLoginProvider accountLoginProvider = ServiceLocator
                                .getInstance()
                                .getProvider(com.common.route.account.AccountLoginProvider.class);
                        if (accountLoginProvider != null) {
                            accountLoginProvider.init(application);
                        }
            }

            /**
             * Upload call for the 1_5 variant; uploadLoginData at the end of the class calls
             * serverLoginUploadData instead. pkg and data are passed through unchanged.
             */
            public static void uploadLoginData1_5(String pkg, String data) {
                    AccountLoginProvider accountLoginProvider = ServiceLocator
                            .getInstance()
                            .getProvider(AccountLoginProvider.class);
                    if (accountLoginProvider != null) {
                        accountLoginProvider.serverLoginUploadData1_5(pkg, data);
                    }
            }

    /**
     * Starts the default login; the callback fires only with code 2 when no provider is registered
     * and must then be non-null, because it is not handed to serverLoginApp.
     */
    public static void loginApp(LoginCallbacks.Callback callback) {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                accountLoginProvider.serverLoginApp();
                } else {
                callback.onResult(2, "没有登录实现");
                }
    }

            /**
             * Clearing user data is delegated entirely; without a provider nothing is cleared.
             */
            public static void clearUserData() {
                    AccountLoginProvider accountLoginProvider = ServiceLocator
                            .getInstance()
                            .getProvider(AccountLoginProvider.class);
                    if (accountLoginProvider != null) {
                    accountLoginProvider.serverClearUserData();
                    }
            }

            /**
             * Switching account is delegated entirely; without a provider the call does nothing.
             */
            public static void changeLoginAccount() {
                    AccountLoginProvider accountLoginProvider = ServiceLocator
                            .getInstance()
                            .getProvider(AccountLoginProvider.class);
                    if (accountLoginProvider != null) {
                    accountLoginProvider.serverChangeLoginAccount();
                    }
            }

        /**
         * Counterpart of loginWithData that calls serverLoginGetData rather than the 1_5 variant.
         */
        public static void loginGetData(String data) {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                accountLoginProvider.serverLoginGetData(data);
                }
        }

            public static void logoffAccount() {
                com.common.route.account.AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(com.common.route.account.AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                    // Whenever a provider exists it handles logoff alone, and AccountLogoff is not
                    // called.
                    accountLoginProvider.doAccountLoginOff();
                } else {
                    // Unlike the other methods, a missing provider does not mean a no-op: account
                    // logoff falls back to AccountLogoff.
                    AccountLogoff.logoffAccount();
                }
            }

        /**
         * pkg and data go to the union-code request; nothing is returned, so any result must come
         * through the provider.
         */
        public static void loginGetUnionCode(String pkg, String data) {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                accountLoginProvider.serverLoginGetUnionCode(pkg, data);
                }
        }

            /**
             * Forwards the context to the provider's initInGameFirstSceneLoadEnd;
             * AnnouncementFacade makes a call of the same shape to its own provider.
             */
            public static void onFirstSceneLoadEnd(Context context) {
                    AccountLoginProvider accountLoginProvider = ServiceLocator
                            .getInstance()
                            .getProvider(AccountLoginProvider.class);
                    if (accountLoginProvider != null) {
                    accountLoginProvider.initInGameFirstSceneLoadEnd(context);
                    }
            }

    /**
     * requestCode, resultCode and data are forwarded unfiltered, so the provider receives every
     * result passed here, whatever its request code.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data){
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                accountLoginProvider.onActivityResult(requestCode, resultCode, data);
                }
    }

    /**
     * isHwAccount goes to the provider, which picks the info to return; without a provider the
     * answer is an empty string.
     */
    public static String getLoginUserInfo(boolean isHwAccount){
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                return accountLoginProvider.serverLoginGetUserInfo(isHwAccount);
                }
                return "";
    }

    /**
     * 游客本地账号绑定第三方登录
     */
    public static void touristBindThirdLogin(final LoginCallbacks.Callback callback) {
                // Unlike the other callback-taking methods, this one null-checks the callback, so
                // a null callback is allowed even when no provider exists.
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null){
                accountLoginProvider.serverTouristBindThridLogin();
                } else {
                if (callback != null) {
                        callback.onResult(2, "没有登录实现");
                }
                }
    }

    /**
     * 统一登录接口
     */
    public static void loginCom(int loginType, String data, LoginCallbacks.Callback callback) {
                // The missing-provider branch reports code 0 rather than the 2 used by loginApp
                // and the other login methods, so callers comparing result codes must treat this
                // method separately. The callback must be non-null here.
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null){
                    accountLoginProvider.loginComStatic(loginType, data);
                } else {
                    callback.onResult(0, "没有登录实现");
                }

    }

    /**
     * Account update without UI; skipped with no signal when no provider is registered.
     */
    public static void updateAccountNoUi(String account, String password, String extra) {
        AccountLoginProvider provider = ServiceLocator
                .getInstance()
                .getProvider(AccountLoginProvider.class);
        if (provider != null) {
            provider.serverNoUiLoginUpDateAccount(account, password, extra);
        }
    }


    /**
     * Empty string when no provider is registered, otherwise the provider's string unchanged.
     */
    public static String getLoginSupportItemInfo() {
        AccountLoginProvider provider = ServiceLocator
                .getInstance()
                .getProvider(AccountLoginProvider.class);
        if (provider != null) {
            return provider.serverLoginSupportItemInfo();
        }

        return "";
    }

    /**
     * Calls serverLoginUploadData with pkg and a union code, the counterpart to the 1_5 upload
     * above.
     */
    public static void uploadLoginData(String pkg, String unionCode) {
                AccountLoginProvider accountLoginProvider = ServiceLocator
                        .getInstance()
                        .getProvider(AccountLoginProvider.class);
                if (accountLoginProvider != null) {
                accountLoginProvider.serverLoginUploadData(pkg, unionCode);
                }

    }
}
