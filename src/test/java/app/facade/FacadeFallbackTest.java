/*
 * Checks the facades' built-in answers when the account, GAID, gift, logcat and upgrade routes
 * have no module, since they are unregistered before each test. Callbacks still get one reply
 * each, login calls get code 2 with a fixed message, GAID is null, and logoff clears the app's
 * user data through ActivityManager. replies gathers the callback answers in call order.
 */
package app.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.route.account.AccountLoginProvider;
import com.common.route.gaid.GaidProvider;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.logcat.LogcatProvider;
import com.common.route.upgrade.UpgradeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The no-module answers that are more than doing nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FacadeFallbackTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UserAppHelper.getInstance().attachContext(context);
        // Unregistering before each test makes every facade call here find no module for these
        // routes.
        ProviderStub.unregister(AccountLoginProvider.class, GaidProvider.class, GivenGiftProvider.class,
                LogcatProvider.class, UpgradeProvider.class);
    }

    @Test
    public void callersWaitingOnAModuleStillGetOneAnswer() {
        GivenGiftFacade.getGivenGift(replies::add);
        LogcatFacade.checkTestMode(() -> replies.add("onCheckFail"));
        UpgradeFacade.showUpgradeDialog(replies::add);

        // The list is full without any looper being idled, so each fallback answers during the
        // call: an empty gift list, onCheckFail and an upgrade result of 0.
        assertEquals(Arrays.asList(Collections.emptyList(), "onCheckFail", 0), replies);
        assertNull(GaidFacade.getGaid());
    }

    @Test
    public void loginCallsWithoutALoginModuleGetCode2() {
        AccountLoginFacade.loginApp((code, msg) -> replies.add(code + " " + msg));
        AccountLoginFacade.loginWithForceConfig((code, msg) -> replies.add(code + " " + msg));

        // Both login entry points give the same code and message.
        assertEquals(Arrays.asList("2 没有登录实现", "2 没有登录实现"), replies);
    }

    @Test
    public void logoffWithoutALoginModuleClearsTheAppsData() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records clearApplicationUserData, so the flag starts false and logoffAccount
        // sets it.
        assertFalse(shadowOf(activityManager).isApplicationUserDataCleared());

        AccountLoginFacade.logoffAccount();

        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
    }
}
