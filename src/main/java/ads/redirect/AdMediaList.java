/*
 * Serializable holder for two untyped, mutable lists: images and videos.
 */
package ads.redirect;

import java.io.Serializable;
import java.util.ArrayList;

public final class AdMediaList implements Serializable {
    public ArrayList images = new ArrayList();
    public ArrayList videos = new ArrayList();
}
