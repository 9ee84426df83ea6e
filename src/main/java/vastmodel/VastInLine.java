package vastmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of an &lt;Ad&gt; (InLine or Wrapper): ad system, title and creatives in document order.
 */
public class VastInLine {
    public String adSystem;
    /**
     * Empty rather than null until an AdTitle is read; adSystem stays null without AdSystem.
     */
    public String adTitle = "";
    private final List<VastCreative> creatives = new ArrayList<VastCreative>();

    public List<VastCreative> getCreatives() {
        return creatives;
    }
}
