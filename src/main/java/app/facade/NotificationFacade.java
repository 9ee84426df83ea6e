/*
 * Relays notification queries and actions to a NotificationProvider fetched from the
 * ServiceLocator on each call. When none is registered, getNotifyOpenState reports false and the
 * other calls do nothing.
 */
package app.facade;

import androidx.annotation.Nullable;

import com.common.route.notification.NotificationProvider;

import router.ServiceLocator;

/**
 * 外观模式
 */
public class NotificationFacade {

    public static boolean getNotifyOpenState() {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            return  provider.getNotifyOpenState();
        }
        return  false;
    }

    /**
     * 取消 通知弹出的状态栏消息
     */
    public static void cancelNotify(@Nullable String name) {
        // name may be null; it is handed to the provider unchanged, and the provider decides what
        // null means.
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            provider.cancelCurNotify(name);
        }
    }


    /**
     * 展示延迟通知
     */
    public static void showDelayNotify(String name) {
        NotificationProvider provider = ServiceLocator.getInstance().getProvider(NotificationProvider.class);
        if (provider != null) {
            provider.showDelayNotify(name);
        }
    }

}
