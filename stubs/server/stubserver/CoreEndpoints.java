package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the remote config service ("remotecfg") and the area lookup ("dads"):
 * - /DbtRemoteConfig/getParameter/obtain: query ENCODE_DATA, sign (403 on a bad sign); the request
 *   is stored under "remotecfg". Answers, AES/CBC-encrypted with the key and IV the SDK passes to
 *   AesUtils, {code:"0000", unixTimeStamp, zoneTime, abValueMap, paramValueMap, resultHashCode}
 *   from remote_config.json beside this file; paramValueMap is {resultCache:"same"} when the
 *   request's cache_code is the current hash of the parameters.
 * - /DbtRemoteConfig/getParameter/callback: query ENCODE_DATA, sign; the A/B value is stored under
 *   "abcallback"; answers the encrypted {code:"0000"}.
 * - /dbt/getMyArea.do: answers {isoCode} for the client's address from client_areas.json ("" for
 *   an address it doesn't know).
 */
final class CoreEndpoints {
    static final String AES_KEY = "REPLACE_WITH_KEY";
    static final String AES_IV = "0000000000000000";
    private static final String CONFIG_FILE = "stubs/server/stubserver/remote_config.json";
    private static final String AREA_FILE = "stubs/server/stubserver/client_areas.json";

    private CoreEndpoints() {
    }

    static void register(StubServer s) {
        s.handle("/DbtRemoteConfig/getParameter/obtain", call -> {
            JsonObject request;
            try {
                request = JsonParser.parseString(Codec.decodeSigned(call.param("ENCODE_DATA"), call.param("sign"))).getAsJsonObject();
            } catch (SecurityException e) {
                return StubServer.Reply.status(403, "sign error");
            }
            s.store("remotecfg", request);
            JsonObject config = readJson(CONFIG_FILE);
            JsonObject params = config.getAsJsonObject("params");
            String hash = Codec.sign(params.toString());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "0000");
            answer.addProperty("unixTimeStamp", System.currentTimeMillis());
            answer.add("zoneTime", config.get("zoneTime"));
            answer.add("abValueMap", config.get("abValueMap"));
            if (request.has("cache_code") && hash.equals(request.get("cache_code").getAsString())) {
                JsonObject same = new JsonObject();
                same.addProperty("resultCache", "same");
                answer.add("paramValueMap", same);
            } else {
                answer.add("paramValueMap", params);
            }
            answer.addProperty("resultHashCode", hash);
            return StubServer.Reply.text(Codec.aesCbcEncrypt(answer.toString(), AES_KEY, AES_IV));
        });
        s.handle("/DbtRemoteConfig/getParameter/callback", call -> {
            String abValue;
            try {
                abValue = Codec.decodeSigned(call.param("ENCODE_DATA"), call.param("sign"));
            } catch (SecurityException e) {
                return StubServer.Reply.status(403, "sign error");
            }
            s.store("abcallback", abValue);
            return StubServer.Reply.text(Codec.aesCbcEncrypt("{\"code\":\"0000\"}", AES_KEY, AES_IV));
        });
        s.handle("/dbt/getMyArea.do", call -> {
            JsonObject areas = readJson(AREA_FILE);
            JsonObject answer = new JsonObject();
            answer.addProperty("isoCode", areas.has(call.remote) ? areas.get(call.remote).getAsString() : "");
            return StubServer.Reply.json(answer.toString());
        });
    }

    private static JsonObject readJson(String file) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
