package com.common.route.ascribe;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;

/**
 * Route contract of the attribution module (AscribeManager).
 */
public interface AscribeProvider {

    void initAscribe(Application application, boolean enable);

    /**
     * data must be a HashMap, not just any Map.
     */
    void onEvent(Context context, int eventType, HashMap<String, Object> data);
}
