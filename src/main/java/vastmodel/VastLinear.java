/*
 * Plain data holder for one Linear creative; VastParser fills its public fields and lists directly
 * as the tags arrive.
 */
package vastmodel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A &lt;Linear&gt; creative: duration (HH:MM:SS(.mmm)), media files, tracking events and video clicks.
 */
public class VastLinear {
    public String duration;
    public final ArrayList<VastMediaFile> mediaFiles = new ArrayList<VastMediaFile>();
    public final ArrayList<VastTracking> trackingEvents = new ArrayList<VastTracking>();
    public VastVideoClicks videoClicks;

    public VastVideoClicks getVideoClicks() {
        return videoClicks;
    }

    public Iterable<VastEvent> getTrackingEvents() {
        // This is a read-only view typed as the VastEvent superclass, so later changes to
        // trackingEvents still show through it.
        return Collections.<VastEvent>unmodifiableList(trackingEvents);
    }
}
