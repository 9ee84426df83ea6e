/*
 * Passes share requests and share setup to a ShareProvider looked up from the ServiceLocator on
 * each call; every method does nothing when no provider is registered.
 */
package app.facade;

import com.common.route.share.ShareProvider;

import router.ServiceLocator;

/**
 * 服务实例外观类
 */
public class ShareFacade {

    public static void shareApp(int platId, String platName, String title, String content, String[] imgUrlList) {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            provider.shareApp(platId, platName, title, content, imgUrlList);
        }
    }

    public static void initShare() {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            provider.init();
        }
    }

    /**
     * Same as shareApp but calls the provider overload that also takes shareCode; the other
     * arguments pass through unchanged.
     */
    public static void shareAppWithCode(int platId, String platName, String title, String content, String[] imgUrlList, int shareCode) {
        ShareProvider provider = ServiceLocator.getInstance().getProvider(ShareProvider.class);
        if (provider != null) {
            provider.shareApp(platId, platName, title, content, imgUrlList, shareCode);
        }
    }


}
