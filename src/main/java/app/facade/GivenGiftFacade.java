/*
 * Forwards gift result reports and gift queries to a GivenGiftProvider looked up on each call,
 * doing nothing for a report when none is registered.
 */
package app.facade;

import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;

import java.util.ArrayList;

import router.ServiceLocator;

public class GivenGiftFacade {

    public static void sendGivenGiftResult(String giftCode) {
        GivenGiftProvider provider = ServiceLocator
                .getInstance()
                .getProvider(GivenGiftProvider.class);
        if (provider != null) {
        provider.upSendGivenGiftResult(giftCode);
        }
    }

    public static void getGivenGift(GetGivenGiftCallback getGivenGiftCallback) {
        GivenGiftProvider provider = ServiceLocator
                .getInstance()
                .getProvider(GivenGiftProvider.class);

        if (provider != null) {
        provider.getQryGivenGift(getGivenGiftCallback);
        } else {
        // Without a provider the callback still fires with a new empty ArrayList, so callers get
        // an answer in this case too; a null callback is skipped.
        if (null != getGivenGiftCallback)
        getGivenGiftCallback.onGivenGiftCallback(new ArrayList<>());
        }
    }
}
