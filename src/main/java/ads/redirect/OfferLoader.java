/*
 * Requests ad offers with a POST to a URL built from HOST_FOR_ADX build-config fields, decrypts
 * the response body, and turns each entry of its offers array into a NativeAd for the
 * AdLoadListener. execute builds and runs the request. The response callback stores the response's
 * req_id, then decodes and parses the body. It reports either onAdsLoaded with all ads, or onError
 * with a numeric code and a message. Each optional offer part (h5, app, landbody, choice,
 * native_offer) is parsed in its own try, so a broken part leaves only that part null.
 */
package ads.redirect;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OfferLoader extends SafeRunnable {
    public final AdConfig config;
    /**
     * Optional; every outcome checks it for null, so with no listener the results are dropped.
     */
    public AdLoadListener listener;
    /**
     * Rebuilt on each execute and passed to the HttpRequest constructor.
     */
    public String requestUrl;
    public final Context context;

    public OfferLoader(Context context, AdConfig adConfig) {
        config = adConfig;
        this.context = context;
    }

    @Override
    public void execute() {
        // Fields 0, 1 and 2 of HOST_FOR_ADX are the base URL, the product key and the body
        // decryption key.
        requestUrl = CryptoUtils.readBuildConfigFields("HOST_FOR_ADX")[0]
                + "/api/v2/offers?serviceid=" + 3;
        String productKey = CryptoUtils.readBuildConfigFields("HOST_FOR_ADX")[1];
        String bodyKey = CryptoUtils.readBuildConfigFields("HOST_FOR_ADX")[2];
        HttpRequest httpRequest = new HttpRequest(requestUrl, HttpMethods.POST);
        // The request builder gets the context, the config and both keys, with bodyKey passed
        // before productKey.
        httpRequest.requestBuilder = new RequestBuilder(context, config, bodyKey, productKey);
        httpRequest.listener = new HttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject body;
                NativeOffer nativeOffer;
                // An empty or null response ends with code 1005 before any JSON parsing.
                if (TextUtils.isEmpty(response)) {
                    AdLoadListener failureCallback = listener;
                    if (failureCallback != null) {
                        failureCallback.onError(1005, "data is null");
                        return;
                    }
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response);
                    try {
                        // A missing res_status makes optJSONObject return null, so this line
                        // throws; the inner catch keeps that from failing the whole response.
                        long requestId = root.optJSONObject("res_status").optLong("req_id");
                        // The request id is stored as a long under the service_id preference key;
                        // a missing req_id stores 0.
                        PrefsStore.putLong(context, "service_id", requestId);
                    } catch (Exception ignored) {
                        NetAdManager.getInstance().getClass();
                    }
                    // optString gives an empty string when body is absent, which skips decryption
                    // and leads to the 1005 body is null error.
                    String bodyText = root.optString("body");
                    if (!TextUtils.isEmpty(bodyText)) {
                        // The body is Base64 encoded, transformed and AES encrypted
                        try {
                            // ISO-8859-1 maps each char to one byte, so the Base64 text turns into
                            // bytes without being re-encoded.
                            byte[] encrypted = CryptoUtil.decodeBase64(bodyText.getBytes("ISO-8859-1"));
                            String key = bodyKey;
                            // Decryption runs on the transformed bytes, not on the Base64-decoded
                            // ones, and uses the UTF-8 bytes of bodyKey as the key; any failure
                            // sets bodyText to null.
                            byte[] decrypted = CryptoUtil.aesDecrypt(ByteTransformer.instance.transform(encrypted), key.getBytes("utf-8"));
                            bodyText = new String(decrypted, "utf-8");
                        } catch (Exception ignored) {
                            NetAdManager.getInstance().getClass();
                            bodyText = null;
                        }
                    }
                    // A decrypted body that is not valid JSON throws here and is reported by the
                    // outer catch as 1001.
                    body = !TextUtils.isEmpty(bodyText) ? new JSONObject(bodyText) : null;
                    if (body == null) {
                        AdLoadListener failureCallback = listener;
                        if (failureCallback != null) {
                            failureCallback.onError(1005, "body is null");
                        }
                        return;
                    }
                    JSONArray offers = body.optJSONArray("offers");
                    // A missing or empty offers array is a no-fill, code 1002.
                    if (offers == null || offers.length() <= 0) {
                        AdLoadListener failureCallback = listener;
                        if (failureCallback != null) {
                            failureCallback.onError(1002, "no fill");
                            return;
                        }
                        return;
                    }
                    ArrayList<NativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < offers.length(); i++) {
                        // getJSONObject throws when an entry is not an object, which aborts all
                        // offers through the outer catch with 1001, not just this entry.
                        JSONObject offer = offers.getJSONObject(i);
                        if (offer != null) {
                            AdToken adToken = null;
                            try {
                                JSONObject h5 = offer.optJSONObject("h5");
                                if (h5 != null) {
                                    String html = h5.optString("html");
                                    if (!TextUtils.isEmpty(html)) {
                                        // The h5 token exists only when html is non-empty, but
                                        // count_down and allow_cookie are read either way.
                                        adToken = new AdToken(html);
                                    }
                                }
                                // If other is missing, optJSONObject returns null and this line
                                // throws; an adToken that was already built keeps its html but
                                // gets no height or width.
                                int countDown = offer.optJSONObject("other").optInt("count_down", 3);
                                int allowCookie = offer.optJSONObject("other").optInt("allow_cookie", 0);
                                if (adToken != null) {
                                    // count_down goes into height with a default of 3 when absent;
                                    // a negative value such as -1 becomes 3, while 0 stays 0.
                                    adToken.height = countDown;
                                    if (countDown < 0) {
                                        adToken.height = 3;
                                    }
                                    // allow_cookie, default 0, goes into width.
                                    adToken.width = allowCookie;
                                }
                            } catch (Exception ignored) {
                                NetAdManager.getInstance().getClass();
                            }
                            AppOffer appOffer = null;
                            try {
                                JSONObject app = offer.optJSONObject("app");
                                if (app != null) {
                                    String packageName = app.optString("pkgname");
                                    String icon = app.optString("icon");
                                    String description = app.optString("description");
                                    String name = app.optString("name");
                                    double rate = app.optDouble("rate");
                                    double storeRating = app.optDouble("store_rating");
                                    String installs = app.optString("installs");
                                    String size = app.optString("size");
                                    String appType = app.optString("app_type");
                                    // Without an icon the app part is dropped even when the other
                                    // fields exist; rate and store_rating are NaN when missing.
                                    if (!TextUtils.isEmpty(icon)) {
                                        appOffer = new AppOffer(packageName, icon, description, name, rate, storeRating, installs, size, appType);
                                    }
                                }
                            } catch (Exception ignored) {
                                NetAdManager.getInstance().getClass();
                            }
                            SdkToken sdkToken = null;
                            try {
                                JSONObject landBody = offer.optJSONObject("landbody");
                                if (landBody != null) {
                                    String landHtml = landBody.optString("html");
                                    if (!TextUtils.isEmpty(landHtml)) {
                                        sdkToken = new SdkToken(landHtml);
                                    }
                                }
                            } catch (Exception ignored) {
                                NetAdManager.getInstance().getClass();
                            }
                            ChoiceOffer choiceOffer = null;
                            try {
                                JSONObject choice = offer.optJSONObject("choice");
                                if (choice != null) {
                                    int width = choice.optInt("w");
                                    int height = choice.optInt("h");
                                    String choiceIcon = choice.optString("icon");
                                    String fileUrl = choice.optString("fileurl");
                                    // A choice needs both fileurl and icon; w and h default to 0.
                                    if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(choiceIcon)) {
                                        choiceOffer = new ChoiceOffer(width, height, choiceIcon, fileUrl);
                                    }
                                }
                            } catch (Exception ignored) {
                                NetAdManager.getInstance().getClass();
                            }
                            // Reset for every offer, because the variable is declared outside the
                            // loop.
                            nativeOffer = null;
                            try {
                                JSONObject nativeJson = offer.optJSONObject("native_offer");
                                if (nativeJson != null) {
                                    String clickUrl = nativeJson.optString("click_url");
                                    String descButton = nativeJson.optString("desc_button");
                                    String recommendMessage = nativeJson.optString("recommend_mes");
                                    JSONObject creatives = nativeJson.optJSONObject("creatives");
                                    // A native_offer without creatives throws here and leaves
                                    // nativeOffer null.
                                    JSONArray creatives1200x627 = creatives.optJSONArray("1200x627");
                                    JSONArray creatives320x627 = creatives.optJSONArray("320x627");
                                    JSONArray creatives640x360 = creatives.optJSONArray("640x360");
                                    // Sizes are tried in the fixed order 1200x627, 320x627,
                                    // 640x360, and only the first URL of the first array present
                                    // is used; an empty array throws on getString(0) and leaves
                                    // nativeOffer null without trying the next size.
                                    if (creatives1200x627 != null) {
                                        nativeOffer = new NativeOffer(clickUrl, creatives1200x627.getString(0), descButton, recommendMessage, "1200x627");
                                    } else if (creatives320x627 != null) {
                                        nativeOffer = new NativeOffer(clickUrl, creatives320x627.getString(0), descButton, recommendMessage, "320x627");
                                    } else if (creatives640x360 != null) {
                                        nativeOffer = new NativeOffer(clickUrl, creatives640x360.getString(0), descButton, recommendMessage, "640x360");
                                    }
                                }
                            } catch (Exception ignored) {
                                NetAdManager.getInstance().getClass();
                            }
                            // Escaped quotes are unescaped, so the text a\"b becomes a"b; a
                            // missing vast_content gives an empty string.
                            String vastContent = offer.optString("vast_content").replace("\\\"", "\"");
                            String offerPackage = offer.optString("pkgname");
                            // Each callback URL list arrives as a JSON array inside a string;
                            // absent or malformed values give an empty list.
                            List<String> impressionUrls = parseStringList(OfferLoader.this, offer.optString("thd_imp_cb_urls"));
                            List<String> clickUrls = parseStringList(OfferLoader.this, offer.optString("thd_click_cb_urls"));
                            String deeplinkUrl = offer.optString("deeplink_url");
                            List<String> deeplinkUrls = parseStringList(OfferLoader.this, offer.optString("thd_deeplink_cb_urls"));
                            List<String> deeplinkFailUrls = parseStringList(OfferLoader.this, offer.optString("thd_deeplink_fail_cb_urls"));
                            List<String> errorUrls = parseStringList(OfferLoader.this, offer.optString("thd_error_cb_urls"));
                            // bid is NaN when missing.
                            double bid = offer.optDouble("bid");
                            // Every object entry becomes a NativeAd, even if all its optional
                            // parts are null.
                            NativeAd nativeAd = new NativeAd(adToken, nativeOffer, appOffer, sdkToken, choiceOffer, vastContent, offerPackage, bid, impressionUrls, clickUrls, deeplinkUrl, deeplinkUrls, deeplinkFailUrls, errorUrls);
                            ads.add(nativeAd);
                        }
                    }
                    if (ads.size() > 0) {
                        AdLoadListener callback = listener;
                        if (callback != null) {
                            // All ads reach the listener in one call, in the order of the offers
                            // array.
                            callback.onAdsLoaded(ads);
                            return;
                        }
                        return;
                    }
                    AdLoadListener callback = listener;
                    if (callback != null) {
                        callback.onError(1002, "no fill");
                    }
                } catch (Exception e) {
                    // Any parsing error not caught by a part-level try ends here as code 1001 with
                    // the exception's message.
                    NetAdManager.getInstance().getClass();
                    AdLoadListener callback = listener;
                    if (callback != null) {
                        callback.onError(1001, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int scCode, Throwable error) {
                error.getMessage();
                NetAdManager.getInstance().getClass();
                AdLoadListener callback = listener;
                if (callback != null) {
                    // Transport failures also use 1001, with the status code after the message; if
                    // the error has no message, the text reads null , 500.
                    callback.onError(1001, error.getMessage() + " , " + scCode);
                }
            }
        };
        // The flag is set before run(), which is called directly on the thread running execute.
        httpRequest.callOnMainThread = true;
        httpRequest.run();
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * Example: the text ["a","b"] gives [a, b]. When parsing fails partway, the list keeps what
     * was added so far, so malformed JSON text gives an empty list.
     */
    public static List<String> parseStringList(OfferLoader loader, String json) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getString(i));
                    }
                }
            } catch (Exception ignored) {
                NetAdManager.getInstance().getClass();
            }
        }
        return list;
    }
}
