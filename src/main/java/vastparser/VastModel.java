/*
 * Wraps one parsed ad together with the whole document's XML. The linear lookups count only
 * creatives that have a linear, and getCompanions counts only creatives that have companions; one
 * creative can count for both. Lists are returned as fresh copies. An index past the end gives an
 * empty list, or null for the duration.
 */
package vastparser;

import java.util.ArrayList;

import vastmodel.VastCreative;
import vastmodel.VastCreativeContent;
import vastmodel.VastEvent;
import vastmodel.VastInLine;
import vastmodel.VastLinear;
import vastmodel.VastMediaFile;
import vastmodel.VastTracking;

/**
 * One &lt;Ad&gt; of a parsed VAST document. In the (model, index) lookups the index picks the n-th
 * creative of the kind asked for (linear or companions); title, ad system and XML belong to the ad.
 */
public class VastModel {
    private final String vastXml;
    private final VastInLine ad;

    public VastModel(String vastXml, VastInLine ad) {
        this.vastXml = vastXml;
        this.ad = ad;
    }

    public VastInLine getAd() {
        return ad;
    }

    public static VastLinear findLinear(VastCreativeContent content) {
        return content.linear;
    }

    /**
     * The index is ignored, so every ad of one document returns the same full XML.
     */
    public static String getVastXml(VastModel model, int index) {
        return model.vastXml;
    }

    public static String getAdTitle(VastModel model, int index) {
        return model.ad.adTitle;
    }

    public static String getAdSystem(VastModel model, int index) {
        return model.ad.adSystem;
    }

    public static ArrayList<VastMediaFile> getMediaFiles(VastModel model, int index) {
        // Example: with creatives [companions, linear, linear], index 1 selects the third
        // creative's linear.
        VastLinear linear = linear(model, index);
        return linear != null ? new ArrayList<VastMediaFile>(linear.mediaFiles) : new ArrayList<VastMediaFile>();
    }

    public static String getDuration(VastModel model, int index) {
        VastLinear linear = linear(model, index);
        return linear != null ? linear.duration : null;
    }

    public static ArrayList<VastTracking> getTrackingEvents(VastModel model, int index) {
        VastLinear linear = linear(model, index);
        return linear != null ? new ArrayList<VastTracking>(linear.trackingEvents) : new ArrayList<VastTracking>();
    }

    public static ArrayList<VastEvent> getCompanions(VastModel model, int index) {
        for (VastCreative creative : model.ad.getCreatives()) {
            // The && short-circuits, so index-- runs only for creatives with companions, and
            // creatives without them do not use up the index.
            if (creative.getContent().companions != null && index-- == 0) {
                return new ArrayList<VastEvent>(creative.getContent().companions);
            }
        }
        return new ArrayList<VastEvent>();
    }

    /**
     * A negative index never reaches 0 and so yields null, just like an index past the last
     * linear.
     */
    private static VastLinear linear(VastModel model, int index) {
        for (VastCreative creative : model.ad.getCreatives()) {
            if (creative.getContent().linear != null && index-- == 0) {
                return creative.getContent().linear;
            }
        }
        return null;
    }
}
