/*
 * Serializable holder for one mutable string value.
 */
package ads.redirect;

import java.io.Serializable;

public final class StringWrapper implements Serializable {
    public String value;
}
