/*
 * Forwards analytics events (a purchase, the start of a next day, an online-time count) to an
 * ApplogProvider looked up once from the ServiceLocator. The single instance is built lazily under
 * double-checked locking. Its constructor fills the static provider field, so getInstance must run
 * before any event method has a provider to call. Each event method does nothing while the
 * provider is null.
 */
package app.facade;

import android.content.Context;

import com.common.route.applog.ApplogProvider;

import router.ServiceLocator;

/**
 * 服务实例外观类
 */
public class AppLogFacade {
    /**
     * volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile AppLogFacade instance = null;
    private static ApplogProvider applogProvider;

    private AppLogFacade() {
        applogProvider = ServiceLocator.getInstance().getProvider(ApplogProvider.class);
    }

    // 获取单实例
    public static AppLogFacade getInstance() {
        // 第一次判断，如果instance不为空，不进入抢锁阶段，直接返回实例
        if (instance == null) {
            synchronized (AppLogFacade.class) {
                // 抢到锁之后再次判断是否为空
                if (instance == null) {
                    instance = new AppLogFacade();
                }
            }
        }
        return instance;
    }

    public void eventPayPurchase(String productId, String orderId, String currency, int quantity, String receiptId, boolean isVipChanged, float usd) {
        if (applogProvider != null) {
            applogProvider.eventPayPurchase(productId, orderId, currency, quantity, receiptId, isVipChanged, usd);
        }
    }

    public void onNextDayStart(Context context) {
        if (applogProvider != null) {
            applogProvider.onEventNextDayStart(context);
        }
    }

    public void onLineTimeNum(int onLineTime ) {
        if (applogProvider != null) {
            applogProvider.onEventOnLineTimeNum(onLineTime);
        }
    }





}
