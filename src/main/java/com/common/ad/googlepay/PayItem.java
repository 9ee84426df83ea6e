/*
 * Catalog of the purchasable in-app products, one enum constant per product, each holding a type
 * code, product id, title, description, price string and sku. Callers can map a product id back to
 * its constant with getItemByPayId, or map a sku to its product id with getProductIdBySku. In
 * every entry the product id and the sku are the same string, and the title and description are
 * the same string.
 */
package com.common.ad.googlepay;

public enum  PayItem
{
    gift1(1, "com.word.riddles.brain.puzzlegame.gift1","新手限时礼包1","新手限时礼包1","179","com.word.riddles.brain.puzzlegame.gift1"),
    gift2(1, "com.word.riddles.brain.puzzlegame.gift2","新手限时礼包2","新手限时礼包2","99","com.word.riddles.brain.puzzlegame.gift2"),
    gift3(1, "com.word.riddles.brain.puzzlegame.gift3","新手限时礼包3","新手限时礼包3","99","com.word.riddles.brain.puzzlegame.gift3"),

    limitgift1(1, "com.word.riddles.brain.puzzlegame.limitedgift1","付费玩家限时礼包1","付费玩家限时礼包1","279","com.word.riddles.brain.puzzlegame.limitedgift1"),
    limitgift2(1, "com.word.riddles.brain.puzzlegame.limitedgift2","付费玩家限时礼包2","付费玩家限时礼包2","549","com.word.riddles.brain.puzzlegame.limitedgift2"),
    limitgift3(1, "com.word.riddles.brain.puzzlegame.limitedgift3","付费玩家限时礼包3","付费玩家限时礼包3","899","com.word.riddles.brain.puzzlegame.limitedgift3"),
    limitgift4(1, "com.word.riddles.brain.puzzlegame.limitedgift4","付费玩家限时礼包4","付费玩家限时礼包4","1390","com.word.riddles.brain.puzzlegame.limitedgift4"),
    limitgift5(1, "com.word.riddles.brain.puzzlegame.limitedgift5","付费玩家限时礼包5","付费玩家限时礼包5","1790","com.word.riddles.brain.puzzlegame.limitedgift5"),
    limitgift6(1, "com.word.riddles.brain.puzzlegame.limitedgift6","付费玩家限时礼包6","付费玩家限时礼包6","2790","com.word.riddles.brain.puzzlegame.limitedgift6"),

    /**
     * AdMove is the only constant with type 2; every other entry uses type 1.
     */
    AdMove(2,"com.word.riddles.brain.puzzlegame.remove.ads","去广告","去广告","179","com.word.riddles.brain.puzzlegame.remove.ads"),
    bank(1,"com.word.riddles.brain.puzzlegame.piggy.bank","存钱罐","存钱罐","279","com.word.riddles.brain.puzzlegame.piggy.bank"),

    pack(1,"com.word.riddles.brain.puzzlegame.starter.pack","新手礼包","新手礼包","99","com.word.riddles.brain.puzzlegame.starter.pack"),
    smallpack(1,"com.word.riddles.brain.puzzlegame.small.pack","礼包1","礼包1","179","com.word.riddles.brain.puzzlegame.small.pack"),
    basicbundle(1,"com.word.riddles.brain.puzzlegame.basic.bundle","礼包2","礼包2","449","com.word.riddles.brain.puzzlegame.basic.bundle"),
    greatbundle(1,"com.word.riddles.brain.puzzlegame.great.bundle","礼包3","礼包3","849","com.word.riddles.brain.puzzlegame.great.bundle"),
    mightybundle(1,"com.word.riddles.brain.puzzlegame.mighty.bundle","礼包4","礼包4","1390","com.word.riddles.brain.puzzlegame.mighty.bundle"),
    superiorbundle(1,"com.word.riddles.brain.puzzlegame.superior.bundle","礼包5","礼包5","1790","com.word.riddles.brain.puzzlegame.superior.bundle"),
    legendarybundle(1,"com.word.riddles.brain.puzzlegame.legendary.bundle","礼包6","礼包6","2790","com.word.riddles.brain.puzzlegame.legendary.bundle"),

    coina(1, "com.word.riddles.brain.puzzlegame.coin.a","金币A","金币A","99","com.word.riddles.brain.puzzlegame.coin.a"),
    coinb(1, "com.word.riddles.brain.puzzlegame.coin.b","金币B","金币B","279","com.word.riddles.brain.puzzlegame.coin.b"),
    coinc(1, "com.word.riddles.brain.puzzlegame.coin.c","金币C","金币C","649","com.word.riddles.brain.puzzlegame.coin.c"),
    coind(1, "com.word.riddles.brain.puzzlegame.coin.d","金币D","金币D","1190","com.word.riddles.brain.puzzlegame.coin.d"),
    coine(1, "com.word.riddles.brain.puzzlegame.coin.e","金币E","金币E","1690","com.word.riddles.brain.puzzlegame.coin.e"),
    coinf(1, "com.word.riddles.brain.puzzlegame.coin.f","金币F","金币F","2290","com.word.riddles.brain.puzzlegame.coin.f"),


    ;

    public final int type;
    public final String payId;
    public final String title;
    public final String des;
    /**
     * The price is kept as a digit string such as "179", not as a number, so callers that compute
     * with it must parse it first.
     */
    public final String price;
    public final String sku;

    /**
     * Stores the arguments unchanged; the constants above pass payId and sku as the same value.
     */
    PayItem(int type, String payId, String title,String des,String price,String sku) {
        this.type = type;
        this.payId = payId;
        this.title = title;
        this.des = des;
        this.price = price;
        this.sku = sku;
    }

    /**
     * Linear scan in declaration order; the first constant whose payId matches is returned, and
     * null if none does. A null argument also gives null rather than an exception, because the
     * comparison is made as item.payId.equals(payId). For example,
     * "com.word.riddles.brain.puzzlegame.coin.c" returns coinc.
     */
    public static PayItem getItemByPayId(String payId) {
        for (PayItem item : PayItem.values()) {
            if (item.payId.equals(payId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike getItemByPayId, a miss returns an empty string rather than null. Because sku equals
     * payId in every entry, a known sku comes back unchanged, and any other input, null included,
     * gives "".
     */
    public static String getProductIdBySku(String sku) {
        for (PayItem item : PayItem.values()) {
            if (item.sku.equals(sku)) {
                return item.payId;
            }
        }
        return "";
    }
}
