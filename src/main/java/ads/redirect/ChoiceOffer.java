package ads.redirect;

/**
 * The ad-choices badge of an offer: its icon, size and link.
 */
public final class ChoiceOffer {
    public final int width;
    public final int height;
    public final String icon;
    public final String fileUrl;

    /**
     * Values are stored as given; width and height are not checked here.
     */
    public ChoiceOffer(int width, int height, String icon, String fileUrl) {
        this.width = width;
        this.height = height;
        this.icon = icon;
        this.fileUrl = fileUrl;
    }
}
