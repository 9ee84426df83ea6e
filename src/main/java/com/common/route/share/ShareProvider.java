package com.common.route.share;

/**
 * Route contract of the share module (ShareFacade).
 */
public interface ShareProvider {

    void shareApp(int platId, String platName, String title, String content, String[] imgUrlList);

    void init();

    /**
     * Same as the other shareApp, plus a shareCode.
     */
    void shareApp(int platId, String platName, String title, String content, String[] imgUrlList, int shareCode);
}
