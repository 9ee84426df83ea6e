/*
 * Resolves a GaidProvider from ServiceLocator on each call, either to start GAID setup or to read
 * the value.
 */
package app.facade;

import com.common.route.gaid.GaidProvider;

import router.ServiceLocator;

/**
 * Gaid门面类
 * 集中处理Google Advertising ID相关功能
 */
public class GaidFacade {

    /**
     * 初始化Gaid信息
     */
    public static void initGaid() {
        GaidProvider provider = ServiceLocator.getInstance().getProvider(GaidProvider.class);
        if (provider != null) {
            provider.initGaid();
        }
    }

    /**
     * 获取GoogleId广告标识符
     */
    public static String getGaid() {
        GaidProvider provider = ServiceLocator.getInstance().getProvider(GaidProvider.class);
        if (provider != null) {
            return provider.getGAID();
        }
        // Returns null, not an empty string as other facades do, when no provider exists, so
        // callers must null-check.
        return null;
    }
}
