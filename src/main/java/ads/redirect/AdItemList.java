/*
 * Serializable holder for an untyped, mutable list of ad items.
 */
package ads.redirect;

import java.io.Serializable;
import java.util.ArrayList;

public final class AdItemList implements Serializable {
    public ArrayList items = new ArrayList();
}
