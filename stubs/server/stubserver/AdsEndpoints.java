package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native ad exchange (ADX): the offers endpoint, the offers' tracking URLs and
 * their click URLs, which redirect to the advertised app's store link. The offers come from
 * ads_offers.json beside this file; the encodings mirror ads.redirect.CryptoUtil/ByteTransformer.
 */
public final class AdsEndpoints {
    /** The exchange's product key and the AES key it shares with that product. */
    public static final String PKEY = "gsdk-adx-pkey";
    public static final String KEY = "gsdk-adx-key-16b";
    private static final Map<String, String> KEYS = Map.of(PKEY, KEY);
    private static final String OFFER_FILE = "stubs/server/stubserver/ads_offers.json";
    private static final AtomicLong requestIds = new AtomicLong();

    private AdsEndpoints() {
    }

    static void register(StubServer s) {
        s.handle("/api/v2/offers", call -> offers(s, call));
        // A tracking hit is stored as "<event> <offer>", e.g. "imp o1" (and the message of an error).
        s.handle("/ads/track/", call -> {
            String msg = call.query.get("msg");
            s.store("ads_tracking", call.path.substring("/ads/track/".length()) + " " + call.query.get("offer")
                    + (msg != null ? " " + msg : ""));
            return StubServer.Reply.text("");
        });
        // /ads/click/<id> redirects relatively to .../hop, which redirects absolutely to
        // .../store, which redirects to the offer's store link.
        s.handle("/ads/click/", call -> {
            String[] parts = call.path.substring("/ads/click/".length()).split("/");
            JsonObject offer = offer(s, parts[0]);
            if (offer == null) {
                return StubServer.Reply.status(404, "no offer " + parts[0]);
            }
            if (parts.length == 1) {
                return StubServer.Reply.redirect(302, "/ads/click/" + parts[0] + "/hop");
            }
            if (parts[1].equals("hop")) {
                return StubServer.Reply.redirect(302, s.url() + "/ads/click/" + parts[0] + "/store");
            }
            return StubServer.Reply.redirect(302, "market://details?id=" + offer.get("pkgname").getAsString());
        });
    }

    /**
     * Decodes data with the pkey's key and checks its sign; answers the offers whose vtype is the
     * request's. A request that doesn't decode gets no offers. The body is always encoded with
     * the pkey's key.
     */
    private static StubServer.Reply offers(StubServer s, StubServer.Call call) throws Exception {
        String key = KEYS.get(call.param("pkey"));
        if (key == null) {
            return StubServer.Reply.status(403, "unknown pkey");
        }
        JsonArray offers = new JsonArray();
        JsonObject status = new JsonObject();
        try {
            String text = decode(call.param("data"), key);
            if (!Codec.md5Hex(key + text + key).equals(call.param("sign"))) {
                throw new SecurityException("bad sign");
            }
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            s.store("ads_request", request);
            int vtype = request.getAsJsonObject("vinfos").get("vtype").getAsInt();
            for (JsonElement offer : offerFile(s)) {
                if (offer.getAsJsonObject().get("vtype").getAsInt() == vtype) {
                    offers.add(offer);
                }
            }
            status.addProperty("code", 0);
            status.addProperty("req_id", requestIds.incrementAndGet());
        } catch (Exception e) {
            status.addProperty("code", 1);
            status.addProperty("msg", "bad request: " + e);
        }
        JsonObject body = new JsonObject();
        body.add("offers", offers);
        JsonObject answer = new JsonObject();
        answer.add("res_status", status);
        answer.addProperty("body", encode(body.toString(), key));
        return StubServer.Reply.json(answer.toString());
    }

    private static JsonArray offerFile(StubServer s) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(OFFER_FILE)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{server}", s.url())).getAsJsonObject().getAsJsonArray("offers");
    }

    private static JsonObject offer(StubServer s, String id) throws Exception {
        for (JsonElement offer : offerFile(s)) {
            if (offer.getAsJsonObject().get("id").getAsString().equals(id)) {
                return offer.getAsJsonObject();
            }
        }
        return null;
    }

    /** AES/ECB/PKCS5 with the key, the bytes reversed, standard Base64. */
    static String encode(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(reverse(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    static String decode(String encoded, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(reverse(Base64.getDecoder().decode(encoded))), StandardCharsets.UTF_8);
    }

    private static byte[] reverse(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[bytes.length - 1 - i];
        }
        return out;
    }
}
