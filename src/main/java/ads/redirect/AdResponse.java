/*
 * Serializable holder for an ad server reply: request id, token, untyped lists of ads, trackers
 * and events, plus nested types for an ad group, its item data, images and creatives. Each nested
 * type is Serializable too, so a filled graph can go through Java serialization as long as the
 * list elements can.
 */
package ads.redirect;

import java.io.Serializable;
import java.util.ArrayList;

public final class AdResponse implements Serializable {
    public String requestId;
    public String token;
    public ArrayList adList = new ArrayList();
    public ArrayList trackers;

    public ArrayList events;

    public static final class AdGroup implements Serializable {
        public AdItemData material;

        public ArrayList creatives = new ArrayList();
        public ArrayList trackerList = new ArrayList();
    }

    public static final class AdItemData implements Serializable {
        public AdItemList style;

        public AdMediaList media;

        public ArrayList clicks = new ArrayList();
        public String title;
    }

    public static final class Image implements Serializable {
        public String description;
        public String imageUrl;
        public String mediaUrl;
        public String title;
    }

    public static final class Creative implements Serializable {
        public String format;
        public String url;
        public ExtraInfo sign;
    }

    /**
     * Starts trackers and events as empty lists, so like adList and the nested lists they are
     * non-null before any data is filled in.
     */
    public AdResponse() {
        trackers = new ArrayList();
        new ArrayList();
        events = new ArrayList();
    }

}
