/*
 * Looks up the BanhaoProvider through ServiceLocator on each call. It then either shows it with a
 * Context or fetches an in-game string for an Activity, doing nothing or returning empty when no
 * provider exists.
 */
package app.facade;

import android.app.Activity;
import android.content.Context;

import router.ServiceLocator;

/**
 * 版号门面类
 * 集中处理版号相关功能
 */
public class BanhaoFacade {

    /**
     * 显示版号
     *
     * @param context 上下文
     */
    public static void showBanhao(Context context) {
        com.common.route.banhao.BanhaoProvider provider = ServiceLocator
                .getInstance()
                .getProvider(com.common.route.banhao.BanhaoProvider.class);

        if (provider != null) {
            provider.showBanhao(context);
        }
    }

    /**
     * 获取游戏内版号
     *
     * @param activity Activity对象
     * @return 版号信息
     */
    public static String getBanhaoInGame(Activity activity) {
        com.common.route.banhao.BanhaoProvider provider = ServiceLocator
                .getInstance()
                .getProvider(com.common.route.banhao.BanhaoProvider.class);

        // The missing-provider case returns an empty string rather than null.
        if (provider != null) {
            return provider.getBanhaoInGame(activity);
        }

        return "";
    }
}
