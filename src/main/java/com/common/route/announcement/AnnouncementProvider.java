package com.common.route.announcement;

import android.content.Context;

/**
 * Route contract of the announcement module (AnnouncementFacade).
 */
public interface AnnouncementProvider {

    void initInGameFirstSceneLoadEnd(Context context);
}
