package com.common.game;

import app.bridge.callback.GameCallback;

import com.common.common.utils.LogUtils;

/**
 * Hands SDK results over to the game through its callback bridge.
 */
public class GameHelper {

    public static void setInEeaRegion(boolean inEea) {
        // This is logged before the handover, so the result appears in the log even if delivery
        // fails.
        LogUtils.log("COM-GameHelper", "in EEA region: " + inEea);
        GameCallback.create().onEeaLocationResult(inEea);
    }
}
