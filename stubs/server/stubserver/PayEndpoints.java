package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the SDK's pay server ("pay" host): the subscription status query. It answers from
 * its own record of subscriptions, which a test fills with addSubscription (the way the real
 * server learns them from Google Play).
 */
public final class PayEndpoints {

    static final String QUERY_SUB_STATUS = "/PayServer/publish/querySubStatus.do";

    /** One subscription the server knows, for an app package. */
    static final class Subscription {
        final String pkg;
        final String productId;
        final String purchaseToken;
        final long expiryTime;

        Subscription(String pkg, String productId, String purchaseToken, long expiryTime) {
            this.pkg = pkg;
            this.productId = productId;
            this.purchaseToken = purchaseToken;
            this.expiryTime = expiryTime;
        }
    }

    private PayEndpoints() {
    }

    static void register(StubServer s) {
        s.handle(QUERY_SUB_STATUS, call -> {
            JsonObject request = JsonParser.parseString(call.body).getAsJsonObject();
            String pkg = request.get("pkg").getAsString();
            JsonArray answers = new JsonArray();
            for (JsonElement element : request.getAsJsonArray("spList")) {
                JsonObject item = element.getAsJsonObject();
                String productId = item.get("productId").getAsString();
                String token = item.get("purchaseToken").getAsString();
                long expiry = 0;
                for (Object stored : s.stored("subscription")) {
                    Subscription sub = (Subscription) stored;
                    if (sub.pkg.equals(pkg) && sub.productId.equals(productId) && sub.purchaseToken.equals(token)) {
                        expiry = sub.expiryTime;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("productId", productId);
                answer.addProperty("purchaseToken", token);
                answer.addProperty("active", expiry > System.currentTimeMillis());
                answer.addProperty("expiryTime", expiry);
                answers.add(answer);
            }
            JsonObject response = new JsonObject();
            response.add("spList", answers);
            return StubServer.Reply.json(response.toString());
        });
    }

    /** Records a subscription of an app package on the server, valid until expiryTime (ms). */
    public static void addSubscription(StubServer s, String pkg, String productId, String purchaseToken, long expiryTime) {
        s.store("subscription", new Subscription(pkg, productId, purchaseToken, expiryTime));
    }
}
