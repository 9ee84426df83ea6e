package ads.redirect;

import java.io.Serializable;

/**
 * Extra data of a creative in an AdResponse.
 */
public final class ExtraInfo implements Serializable {
}
