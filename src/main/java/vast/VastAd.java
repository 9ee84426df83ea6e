/*
 * Wraps a VastParser for one VAST document and exposes the parsed ad through simple getters.
 * parse() passes the XML on; the parse callback keeps model 0 of the result for media files,
 * tracking events, companions, title and ad system, and model 1 for the duration and the first
 * creative's linear content. It then reports the XML of model 1 through onParsed, or a failure
 * through onError. Every getter returns an empty value or -1 until a successful parse has filled
 * these fields.
 */
package vast;

import java.util.ArrayList;

import vastmodel.VastCreativeContent;
import vastmodel.VastEvent;
import vastmodel.VastLinear;
import vastmodel.VastMediaFile;
import vastmodel.VastTracking;
import vastparser.VastModel;
import vastparser.VastParser;
import vastresult.VastParseResult;
import vastutil.DurationParser;

public class VastAd {
    private VastModel vastDocument;
    private VastLinear linear;
    private VastParser parser;
    private VastModel durationModel;

    public VastAd(final VastListener listener) {
        parser = new VastParser(new VastParser.ParseCallback() {
            @Override
            public void onParseFinished(VastParseResult parseResult) {
                // A failed parse reports the parser's error type and message and leaves the fields
                // from any earlier parse in place.
                if (parseResult.hasError()) {
                    listener.onError(parseResult.getError().getType(), parseResult.getError().getMessage());
                } else {
                    // Reading index 1 requires the result array to hold at least two models.
                    final VastModel model = parseResult.getVastModels()[1];
                    durationModel = model;
                    VastAd.this.vastDocument = parseResult.getVastModels()[0];
                    // retrieve first creative
                    try {
                        // Any missing ad, empty creative list or non-linear content lands in the
                        // catch and clears linear.
                        VastCreativeContent creative = model.getAd().getCreatives().get(0).getContent();
                        linear = VastModel.findLinear(creative);
                    } catch (Exception exception) {
                        linear = null;
                    }
                    // This null check comes after the try, whose catch already absorbed the
                    // failure on a null model, so a null model ends with linear cleared and the
                    // parser error reported.
                    if (model != null) {
                        try {
                            String vastXml = VastModel.getVastXml(model, 0);
                            listener.onParsed(vastXml);
                        } catch (Exception e) {
                            listener.onError("VAST_PARSER_ERROR", e.getMessage());
                        }
                    } else {
                        listener.onError("VAST_PARSER_ERROR", "parser error");
                    }
                }
            }
        });
    }

    public void parse(String xml) {
        if (parser != null) {
            parser.parse(xml);
        }
    }

    public void release() {
        if (parser != null) {
            parser.release();
        }
    }

    public ArrayList<VastMediaFile> getMediaFiles() {
        if (vastDocument != null) {
            return VastModel.getMediaFiles(vastDocument, 0);
        }
        return new ArrayList<VastMediaFile>();
    }

    public String getClickThrough() {
        // Empty string when no linear content or no video clicks were found.
        return linear != null && linear.getVideoClicks() != null ? linear.getVideoClicks().getClickThrough() : "";
    }

    public int getDuration() {
        if (durationModel != null) {
            // DurationParser gives milliseconds and the division truncates to whole seconds, so
            // 15500 ms becomes 15.
            return (int) (DurationParser.toMillis(VastModel.getDuration(durationModel, 0)) / 1000);
        }
        return -1;
    }

    public ArrayList<VastTracking> getTrackingEvents() {
        if (vastDocument != null) {
            return VastModel.getTrackingEvents(vastDocument, 0);
        }
        return new ArrayList<VastTracking>();
    }

    public String getCreativeViewUrl() {
        if (linear != null && linear.getTrackingEvents() != null) {
            for (VastEvent event : linear.getTrackingEvents()) {
                // Case-sensitive match on creativeView; the URL of the first matching event wins.
                if (event.getEvent().equals("creativeView")) {
                    return event.getUrl();
                }
            }
        }
        return "";
    }

    public String getAdTitle() {
        if (vastDocument != null) {
            return VastModel.getAdTitle(vastDocument, 0);
        }
        return "";
    }

    public ArrayList<VastEvent> getCompanions() {
        if (vastDocument != null) {
            return VastModel.getCompanions(vastDocument, 0);
        }
        return new ArrayList<VastEvent>();
    }

    public String getAdSystem() {
        if (vastDocument != null) {
            return VastModel.getAdSystem(vastDocument, 0);
        }
        return "";
    }

    public interface VastListener {
        void onParsed(String vastXml);

        void onError(String code, String message);
    }
}
