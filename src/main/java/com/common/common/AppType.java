package com.common.common;

/**
 * The kind of app the SDK runs in, set once at start through UserAppHelper.setAppType.
 */
public final class AppType {

    /**
     * Only these three instances exist because the constructor is private, so identity comparison
     * is enough.
     */
    public static final AppType SDK = new AppType("sdk");
    public static final AppType COCOS_GAME_APP = new AppType("cocos_game_app");
    public static final AppType GAME = new AppType("game");

    /**
     * Matches the manifest's appType value. UserApp maps unknown names to GAME.
     */
    public final String name;

    private AppType(String name) {
        this.name = name;
    }
}
