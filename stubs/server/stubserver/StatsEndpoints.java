package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Statistics endpoints of the stand-in server. Each decodes ENCODE_DATA (Codec), refuses a bad
 * sign with 403, stores what it received and answers in the form the SDK reads:
 * - /EventStatServ/report.do (old events) and /EventStatSeqRTServ/report.do (ordered events): form
 *   statVer, ENCODE_DATA, sign; the data is a request envelope whose "data" events are stored
 *   under "oldevent" / "seqevent", once per upload uuid (a resent batch is not stored twice);
 *   answer "0".
 * - /EventStatServ/reportByBody.do (NDS events): JSON body {apiVer, ENCODE_DATA, sign}; the data is
 *   one event, stored under "ndevent"; answer {"code":0,"msg":""}, or plain "0" for apiVer 3.5
 *   (apps whose events are not registered).
 * - /UserStatServ/reportV2 (NDS user info): form ENCODE_DATA, sign; the data is stored under
 *   "userinfo"; answer {"code":"0000","msg":""}.
 */
final class StatsEndpoints {

    private StatsEndpoints() {
    }

    static void register(StubServer s) {
        s.handle("/EventStatServ/report.do", batch(s, "oldevent"));
        s.handle("/EventStatSeqRTServ/report.do", batch(s, "seqevent"));
        s.handle("/EventStatServ/reportByBody.do", call -> {
            JsonObject body = JsonParser.parseString(call.body).getAsJsonObject();
            JsonObject event = decode(body.get("ENCODE_DATA").getAsString(), string(body.get("sign")));
            if (event == null) {
                return StubServer.Reply.status(403, "sign error");
            }
            s.store("ndevent", event);
            if ("3.5".equals(string(body.get("apiVer")))) {
                return StubServer.Reply.text("0");
            }
            return StubServer.Reply.json("{\"code\":0,\"msg\":\"\"}");
        });
        s.handle("/UserStatServ/reportV2", call -> {
            JsonObject info = decode(call.param("ENCODE_DATA"), call.param("sign"));
            if (info == null) {
                return StubServer.Reply.status(403, "sign error");
            }
            s.store("userinfo", info);
            return StubServer.Reply.json("{\"code\":\"0000\",\"msg\":\"\"}");
        });
    }

    private static StubServer.Endpoint batch(StubServer s, String kind) {
        Set<String> uploads = new HashSet<>();
        return call -> {
            JsonObject request = decode(call.param("ENCODE_DATA"), call.param("sign"));
            if (request == null) {
                return StubServer.Reply.status(403, "sign error");
            }
            JsonArray data = request.getAsJsonArray("data");
            if (call.param("statVer") == null || data == null) {
                return StubServer.Reply.status(400, "bad request");
            }
            synchronized (uploads) {
                if (uploads.add(string(request.get("uuid")))) {
                    for (JsonElement event : data) {
                        s.store(kind, event.getAsJsonObject());
                    }
                }
            }
            return StubServer.Reply.text("0");
        };
    }

    /** The decoded JSON, or null when the sign doesn't match. */
    private static JsonObject decode(String encoded, String sign) throws Exception {
        String text;
        try {
            text = Codec.decodeSigned(encoded, sign);
        } catch (SecurityException e) {
            return null;
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String string(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
