/*
 * Checks PayItem's two static lookups. A known pay id returns its PayItem, and an unknown one
 * returns null. A known SKU returns itself as the product id.
 */
package com.common.ad.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayItemTest {

    @Test
    public void looksItemsUpByPayIdAndSku() {
        assertEquals(PayItem.AdMove, PayItem.getItemByPayId("com.word.riddles.brain.puzzlegame.remove.ads"));
        assertEquals(2, PayItem.getItemByPayId("com.word.riddles.brain.puzzlegame.remove.ads").type);
        assertNull(PayItem.getItemByPayId("com.word.riddles.brain.puzzlegame.unknown"));
        assertEquals("com.word.riddles.brain.puzzlegame.coin.c", PayItem.getProductIdBySku("com.word.riddles.brain.puzzlegame.coin.c"));
        // An unknown SKU gives an empty string rather than null, unlike the pay-id lookup above.
        assertEquals("", PayItem.getProductIdBySku("com.word.riddles.brain.puzzlegame.unknown"));
    }
}
