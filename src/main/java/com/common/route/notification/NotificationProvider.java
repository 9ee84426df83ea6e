package com.common.route.notification;

/**
 * Route contract of the local notification module (NotificationFacade).
 */
public interface NotificationProvider {

    boolean getNotifyOpenState();

    void cancelCurNotify(String name);

    void showDelayNotify(String name);
}
