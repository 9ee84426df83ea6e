/*
 * Turns VAST XML into VastModel objects in a single pass over start tags. The loop keeps the
 * current ad, creative content and linear, and each tag fills the innermost one that is open. Any
 * exception from reading becomes an XML_PARSING_ERROR result carrying the exception's message.
 * That covers malformed XML, a size that is not a number, or a Duration or ClickThrough with no
 * open Linear. The callback runs synchronously inside parse().
 */
package vastparser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import vastmodel.VastCreative;
import vastmodel.VastCreativeContent;
import vastmodel.VastEvent;
import vastmodel.VastInLine;
import vastmodel.VastLinear;
import vastmodel.VastMediaFile;
import vastmodel.VastTracking;
import vastmodel.VastVideoClicks;
import vastresult.VastParseResult;

/**
 * Parses a VAST document with XmlPullParser, one model per &lt;Ad&gt;, and reports the first ad's model
 * in both slots of the result (VastAd reads slots 1 and 0), or nulls when the document has no ad, to
 * the callback on the calling thread. After release() results are no longer reported.
 */
public class VastParser {
    /**
     * release() nulls this field; parse() still runs afterwards, but its result is dropped.
     */
    private ParseCallback callback;

    public VastParser(ParseCallback callback) {
        this.callback = callback;
    }

    public void parse(String xml) {
        VastParseResult result;
        try {
            // The first model fills both slots of the array that read() returns.
            result = new VastParseResult(read(xml), null);
        } catch (Exception e) {
            result = new VastParseResult(null, new VastParseResult.Error("XML_PARSING_ERROR", e.getMessage()));
        }
        if (callback != null) {
            callback.onParseFinished(result);
        }
    }

    public void release() {
        callback = null;
    }

    private static VastModel[] read(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        List<VastModel> models = new ArrayList<VastModel>();
        VastInLine ad = null;
        VastCreativeContent content = null;
        VastLinear linear = null;
        // text() leaves the parser on the element's end tag, and the next call to next() moves on
        // from there.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Ad":
                    ad = new VastInLine();
                    // The model is created as soon as the Ad tag opens and is filled through the
                    // shared ad reference as later tags arrive.
                    models.add(new VastModel(xml, ad));
                    break;
                case "AdSystem":
                    ad.adSystem = text(parser);
                    break;
                case "AdTitle":
                    ad.adTitle = text(parser);
                    break;
                case "Creative":
                    VastCreative creative = new VastCreative();
                    ad.getCreatives().add(creative);
                    content = creative.getContent();
                    // Resetting linear keeps the Duration and Tracking tags of a new creative from
                    // landing on the previous creative's linear.
                    linear = null;
                    break;
                case "Linear":
                    linear = content.linear = new VastLinear();
                    break;
                case "CompanionAds":
                    // The list starts empty, and the resource tags below append to it.
                    content.companions = new ArrayList<VastEvent>();
                    break;
                case "Duration":
                    linear.duration = text(parser);
                    break;
                case "Tracking":
                    // Companion and non-linear tracking is not kept.
                    if (linear != null) {
                        // A Tracking tag with no event attribute is still kept, with a null event
                        // name.
                        String event = parser.getAttributeValue(null, "event");
                        linear.trackingEvents.add(new VastTracking(event, text(parser)));
                    }
                    break;
                case "ClickThrough":
                    linear.videoClicks = new VastVideoClicks(text(parser));
                    break;
                case "MediaFile":
                    String type = parser.getAttributeValue(null, "type");
                    // A missing width or height gives 0. A non-numeric one throws, which fails the
                    // whole parse.
                    int width = number(parser.getAttributeValue(null, "width"));
                    int height = number(parser.getAttributeValue(null, "height"));
                    // The attributes are read before text(), because nextText() moves the parser
                    // off the start tag, where attributes are no longer available.
                    linear.mediaFiles.add(new VastMediaFile(text(parser), type, width, height));
                    break;
                case "StaticResource":
                case "IFrameResource":
                case "HTMLResource":
                    // A resource is kept only once the current creative has opened CompanionAds;
                    // it is stored as the tag name plus its trimmed text.
                    if (content != null && content.companions != null) {
                        content.companions.add(new VastEvent(parser.getName(), text(parser)));
                    }
                    break;
                default:
                    break;
            }
        }
        // Only the first ad is returned, so later Ads are parsed and dropped. A document with no
        // Ad gives {null, null}.
        VastModel first = models.isEmpty() ? null : models.get(0);
        return new VastModel[] {first, first};
    }

    private static String text(XmlPullParser parser) throws Exception {
        // The whitespace around the text, such as newlines around a URL, is trimmed away.
        // nextText() throws when the element has child elements.
        return parser.nextText().trim();
    }

    private static int number(String value) {
        // The value is trimmed before parsing, so " 640 " reads as 640.
        return value != null ? Integer.parseInt(value.trim()) : 0;
    }

    public interface ParseCallback {
        void onParseFinished(VastParseResult parseResult);
    }
}
