/*
 * Runs SubsStatusApi.querySubStatus against a fresh StubServer that the app's hosts point at, and
 * turns its callback into a CompletableFuture so each test can wait with a timeout. One test seeds
 * subscription records through PayEndpoints, then checks the per-token statuses the server returns
 * and the device fields the request carried. The other checks that a null item list ends in the
 * error callback.
 */
package com.common.ad.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import network.ResponseCallback;
import stubserver.PayEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubsStatusApiTest {
    private static final String SUB = "com.word.riddles.brain.puzzlegame.vip";
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to put expiry times a day ahead
     * of or behind now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started and hosts are pointed at it before UserAppHelper is set up.
        server = StubServer.start();
        server.pointHosts(app);
        UserAppHelper.getInstance().attachContext(app);
        UserAppHelper.getInstance().initialize(app);
        UserAppHelper.setAppType(AppType.SDK);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * onSuccess completes the future with the response, and onError completes it exceptionally, so
     * get() rethrows the error wrapped in ExecutionException.
     */
    private CompletableFuture<QuerySubsResponse> query(List<QuerySubsRequest.QueryItem> items) {
        CompletableFuture<QuerySubsResponse> result = new CompletableFuture<>();
        SubsStatusApi.querySubStatus(items, new ResponseCallback<QuerySubsResponse>() {
            @Override
            public void onSuccess(QuerySubsResponse response) {
                result.complete(response);
            }

            @Override
            public void onError(Exception error) {
                result.completeExceptionally(error);
            }
        });
        return result;
    }

    @Test
    public void statusComesFromTheServersRecord() throws Exception {
        long expiry = System.currentTimeMillis() + DAY;
        PayEndpoints.addSubscription(server, app.getPackageName(), SUB, "token-live", expiry);
        PayEndpoints.addSubscription(server, app.getPackageName(), SUB, "token-old", System.currentTimeMillis() - DAY);
        // The version name is set through the package-manager shadow, so the appVer field of the
        // sent request can be checked below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.1";

        QuerySubsResponse response = query(Arrays.asList(
                new QuerySubsRequest.QueryItem(SUB, "token-live"),
                new QuerySubsRequest.QueryItem(SUB, "token-old"),
                new QuerySubsRequest.QueryItem(SUB, "token-unknown"))).get(10, TimeUnit.SECONDS);

        List<QuerySubsResponse.SubsStatus> status = response.getSpList();
        // There is one status per query item, in the order sent. The unknown token still gets an
        // entry, with expiry time 0.
        assertEquals(3, status.size());
        assertTrue(status.get(0).isActive());
        assertEquals(expiry, status.get(0).getExpiryTime());
        assertFalse(status.get(1).isActive());
        assertEquals("token-unknown", status.get(2).getPurchaseToken());
        assertEquals(0, status.get(2).getExpiryTime());

        // Reads the body of the first recorded querySubStatus request; the server is new for each
        // test, so this is the query above.
        JsonObject sent = JsonParser.parseString(server.calls("/PayServer/publish/querySubStatus.do").get(0).body).getAsJsonObject();
        assertEquals("2.4.1", sent.get("appVer").getAsString());
        assertEquals(Build.MODEL, sent.get("model").getAsString());
    }

    @Test
    public void serverErrorGoesToTheCallback() throws Exception {
        // get waits at most 10 seconds, so a missing callback fails with TimeoutException rather
        // than hanging.
        CompletableFuture<QuerySubsResponse> result = query(null);
        assertThrows(ExecutionException.class, () -> result.get(10, TimeUnit.SECONDS));
    }
}
