/*
 * Holds one loaded native ad: its creative, ad space, token, template data and the URL lists
 * reported for impressions, clicks, closes, views and errors. All fields are final except
 * trackingKey and shown, which the loader writes after loading and at impression time.
 */
package ads.redirect;

import java.util.List;

public final class NativeAd {
  public final NativeOffer creative;
  public final AppOffer adSpace;
  public final AdToken info;
  public final SdkToken metadata;
  public final ChoiceOffer templateConfig;
  public final String adId;
  public final String headline;
  public final double rating;
  /**
   * The URL lists are stored as the same references passed in, without copies.
   */
  public final List<String> impressionUrls;
  public final List<String> clickUrls;
  public final String landingUrl;
  public final List<String> closeUrls;
  public final List<String> viewUrls;
  public final List<String> errorUrls;
  /**
   * Set by the loader when loaded: its request key and the number of ads it has shown.
   */
  public String trackingKey;
  /**
   * Becomes true once an impression is recorded, after which the loader's hasAd returns false.
   */
  public boolean shown;

  public NativeAd(AdToken info, NativeOffer creative, AppOffer adSpace, SdkToken metadata,
      ChoiceOffer templateConfig, String adId, String headline, double rating,
      List<String> impressionUrls, List<String> clickUrls, String landingUrl,
      List<String> closeUrls, List<String> viewUrls, List<String> errorUrls) {
        this.info = info;
        this.adSpace = adSpace;
        this.metadata = metadata;
        this.templateConfig = templateConfig;
        this.adId = adId;
        this.headline = headline;
        this.rating = rating;
        this.impressionUrls = impressionUrls;
        this.clickUrls = clickUrls;
        this.landingUrl = landingUrl;
        this.closeUrls = closeUrls;
        this.viewUrls = viewUrls;
        this.errorUrls = errorUrls;
        this.creative = creative;
  }
}
