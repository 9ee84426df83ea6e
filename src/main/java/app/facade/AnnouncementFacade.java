/*
 * Forwards the first-scene-load-end notice to an AnnouncementProvider looked up through
 * ServiceLocator at call time, and does nothing if none is registered.
 */
package app.facade;

import android.content.Context;

import router.ServiceLocator;

/**
 * 公告门面类
 * 集中处理公告相关功能
 */
public class AnnouncementFacade {

    /**
     * 通知游戏首场景加载结束事件
     *
     * @param context 上下文
     */
    public static void notifyFirstSceneLoadEnd(Context context) {
        // Looked up per call, not cached.
        com.common.route.announcement.AnnouncementProvider provider = ServiceLocator
                .getInstance()
                .getProvider(com.common.route.announcement.AnnouncementProvider.class);

        if (provider != null) {
            provider.initInGameFirstSceneLoadEnd(context);
        }
    }
}
