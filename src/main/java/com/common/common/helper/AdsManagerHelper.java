package com.common.common.helper;

import com.common.common.utils.LogUtils;

import admanager.AdManager;

/**
 * Tells the ad manager module which game the player entered and which level they play, so it can
 * place its ads by game and level.
 */
public class AdsManagerHelper {

    private static volatile AdsManagerHelper instance;

    private AdsManagerHelper() {
    }

    /**
     * Double-checked lazy singleton. The volatile field makes the published instance visible to
     * other threads.
     */
    public static AdsManagerHelper getInstance() {
        if (instance == null) {
            synchronized (AdsManagerHelper.class) {
                if (instance == null) {
                    instance = new AdsManagerHelper();
                }
            }
        }
        return instance;
    }

    public void onEnterGame(String gameName) {
        LogUtils.log("COM-AdsManagerHelper", "onEnterGame: " + gameName);
        AdManager.onEnterGame(gameName);
    }

    /**
     * eventName and level are passed on unchanged as the ad manager's level entry.
     */
    public void modeLevel(String eventName, String level) {
        LogUtils.log("COM-AdsManagerHelper", "modeLevel: " + eventName + ", " + level);
        AdManager.onEnterLevel(eventName, level);
    }
}
