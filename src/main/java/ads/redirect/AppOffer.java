/*
 * Immutable holder of an advertised app's details, all fixed by the constructor. NativeAdView.bind
 * reads icon and name from it.
 */
package ads.redirect;

/**
 * The advertised app of an offer.
 */
public final class AppOffer {
    public final String packageName;
    public final String icon;
    public final String description;
    public final String name;
    public final double rate;
    public final double storeRating;
    public final String installs;
    public final String size;
    /** The app's type, such as "game". */
    public final String viewStyle;

    /**
     * Stores each argument exactly as given, with no checks, so any of the string fields may be
     * null.
     */
    public AppOffer(String packageName, String icon, String description, String name, double rate,
                    double storeRating, String installs, String size, String viewStyle) {
        this.packageName = packageName;
        this.icon = icon;
        this.description = description;
        this.name = name;
        this.rate = rate;
        this.storeRating = storeRating;
        this.installs = installs;
        this.size = size;
        this.viewStyle = viewStyle;
    }
}
