package com.common.route.givengift;

import com.common.route.givengift.callback.GetGivenGiftCallback;

/**
 * Route contract of the given-gift module (GivenGiftFacade).
 */
public interface GivenGiftProvider {

    void upSendGivenGiftResult(String giftCode);

    void getQryGivenGift(GetGivenGiftCallback callback);
}
