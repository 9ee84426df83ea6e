package ads.redirect;

/**
 * The native creative of an offer: its image of one size, click URL and texts.
 */
public final class NativeOffer {
    public final String clickUrl;
    public final String imageUrl;
    public final String descButton;
    public final String recommendMessage;
    /** The image's size key, such as "1200x627". */
    public final String viewType;

    /**
     * descButton is the text NativeAdView puts on its button; imageUrl fills the creative view.
     */
    public NativeOffer(String clickUrl, String imageUrl, String descButton, String recommendMessage, String viewType) {
        this.clickUrl = clickUrl;
        this.imageUrl = imageUrl;
        this.descButton = descButton;
        this.recommendMessage = recommendMessage;
        this.viewType = viewType;
    }
}
