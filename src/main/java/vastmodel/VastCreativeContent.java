package vastmodel;

import java.util.ArrayList;

/**
 * What a &lt;Creative&gt; holds: a linear creative, or companions (one entry per companion resource:
 * resource kind and resource), or neither (non-linear).
 */
public class VastCreativeContent {
    public VastLinear linear;
    /**
     * Null without CompanionAds; an empty list when there are no resources.
     */
    public ArrayList<VastEvent> companions;
}
