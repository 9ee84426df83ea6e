package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

/**
 * Answer of GivenGiftProvider.getQryGivenGift: the gifts found, one map of fields per gift.
 */
public interface GetGivenGiftCallback {

    void onGivenGiftCallback(List<Map<String, String>> gifts);
}
