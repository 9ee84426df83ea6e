/*
 * Exercises GdprManager's consent dialogs under Robolectric with a real Activity. setUp attaches
 * the application, installs a Game bridge that records game commands, writes an empty remote
 * config cache and builds a manager with init(app). launch() starts the launcher flow, runs the
 * main looper until idle and returns the newest dialog. Tests move between pages by clicking
 * buttons and reading ShadowDialog.getLatestDialog(), and they check each result both through the
 * delegate and through GdprStateManager. The de-rDE qualifier gives an EEA locale; the default
 * locale is treated as unknown until the launcher runs and is then resolved as outside the EEA.
 */
package app.privacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.onlineconfig.OnlineConfig;
import attribution.AttributionTracker;

import callback.ContextBridge;

import com.common.common.UserAppHelper;
import com.common.common.act.v2.ActHost;
import com.common.game.CommonCallbackHandler;
import com.common.gdpr.R;
import com.common.route.privacy.NewGDPRDelegate;

import consent.GdprStateManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GdprManagerTest {
    private Application app;
    private Activity act;
    private GdprManager manager;
    /**
     * Each entry is {first delegate argument, state code}; the message argument is dropped.
     */
    private final List<int[]> results = new ArrayList<>();
    /**
     * Each call the delegate receives adds one entry, so tests count results.size() to check how
     * many times a result was reported.
     */
    private final NewGDPRDelegate delegate = (ads, state, msg) -> results.add(new int[]{ads, state});
    /**
     * Each command is stored as its name followed by the map's toString, for example
     * isRequestLocationInEeaOrUnknownCallback{result=true}.
     */
    private final List<String> gameCommands = new ArrayList<>();

    /**
     * One object serves both as the ContextBridge handed to ActHost and as the handler that
     * receives map callbacks; list callbacks are ignored.
     */
    class Game implements ContextBridge, CommonCallbackHandler {
        public void commonCallbackByMap(String cmd, HashMap<String, Object> data) {
            gameCommands.add(cmd + data);
        }

        public void commonCallbackByList(String cmd, List<Map<String, String>> data) {
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().attachContext(app);
        ActHost.getInstance().setContextBridge(new Game());
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The empty param set is cached before the manager is built, so no GDPR_Control setting
        // applies unless a test writes one.
        setOnlineParams("{}");
        manager = new GdprManager();
        manager.init(app);
    }

    /** The remote config's cache as a finished sync leaves it. */
    private void setOnlineParams(String json) throws Exception {
        // commit() writes synchronously, so the new value is in place before the next read.
        app.getSharedPreferences(OnlineConfig.PREFS_NAME, 0).edit().putString(OnlineConfig.CACHE_KEY, json).commit();
        Field values = OnlineConfig.class.getDeclaredField("paramValues");
        values.setAccessible(true);
        // Clears paramValues on the singleton so that later reads come from the JSON just written
        // and not from values parsed earlier.
        values.set(OnlineConfig.getInstance(), null);
    }

    private Dialog launch() {
        manager.showGDPRInLauncher(act, delegate);
        // Running the main looper executes what showGDPRInLauncher posted, so any dialog exists
        // before it is fetched; with none shown, getLatestDialog gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog page, int id) {
        // If the page has no view with this id, findViewById returns null and the click throws.
        page.findViewById(id).performClick();
    }

    private String title(Dialog page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void launcherInEeaAcceptOnPage1StoresBothConsents() {
        Dialog page1 = launch();
        assertTrue(page1.isShowing());
        assertEquals(app.getString(R.string.COM_GDPR_PAGE1_1), title(page1));
        assertTrue(manager.isShowingGDPRDialog());
        // In an EEA locale the game is told that the location is in the EEA or unknown.
        assertEquals("[isRequestLocationInEeaOrUnknownCallback{result=true}]", gameCommands.toString());

        click(page1, R.id.confirmBtn);
        assertFalse(page1.isShowing());
        assertFalse(manager.isShowingGDPRDialog());
        // Accepting on page 1 gives state 12, the same code that page 3 gives when it is confirmed
        // with both boxes ticked.
        assertArrayEquals(new int[]{0, 12}, results.get(0));
        assertEquals(12, GdprStateManager.getInstance().getStateCode(app));
        // Each step of the dialog is reported to the statistics.
        List<String> dialogEvents = new ArrayList<>();
        // Each recorded call is an array whose [1] is the event name and [2] its parameter map.
        for (Object[] call : AttributionTracker.received()) {
            if ("new_gdpr_dialog".equals(call[1])) {
                dialogEvents.add(String.valueOf(((Map<?, ?>) call[2]).get("type")));
            }
        }
        assertEquals(Arrays.asList("show", "confirmation"), dialogEvents);

        // Answered once: the next launch asks for nothing.
        launch();
        // The second launch shows nothing and reports state 1 at once, the same code the
        // outside-EEA test receives.
        assertArrayEquals(new int[]{0, 1}, results.get(1));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void morePathThroughPage2ToPage3AndEachChoice() {
        // lookMoreBtn moves from page 1 to page 2 and from page 2 to page 3, but on page 3 it acts
        // as back.
        click(launch(), R.id.lookMoreBtn);
        Dialog page2 = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.COM_GDPR_PAGE2_1), title(page2));
        click(page2, R.id.lookMoreBtn);
        Dialog page3 = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.COM_GDPR_PAGE3_1), title(page3));
        // Back returns to page 2, which leads on to page 3 again, with both boxes ticked.
        click(page3, R.id.lookMoreBtn);
        assertEquals(app.getString(R.string.COM_GDPR_PAGE2_1), title(ShadowDialog.getLatestDialog()));
        click(ShadowDialog.getLatestDialog(), R.id.lookMoreBtn);
        page3 = ShadowDialog.getLatestDialog();
        assertTrue(page3.findViewById(R.id.check1).isSelected() && page3.findViewById(R.id.check2).isSelected());

        // check1 is data collection, check2 personalised ads.
        int[][] choices = {{R.id.check1, 2}, {R.id.check2, 13}, {0, 12}, {-1, 3}};
        for (int[] choice : choices) {
            if (choice[0] == -1) {
                click(page3, R.id.check1);
                click(page3, R.id.check2);
            } else if (choice[0] != 0) {
                click(page3, choice[0]);
            }
            click(page3, R.id.confirmBtn);
            assertFalse(page3.isShowing());
            assertArrayEquals(new int[]{0, choice[1]}, results.get(results.size() - 1));
            assertEquals(choice[1], GdprStateManager.getInstance().getStateCode(app));
            // Reopens page 3 directly, so each choice is made on a fresh page.
            GdprManager.showPartnerListFrom(manager, act, null, false);
            page3 = ShadowDialog.getLatestDialog();
        }
        // One result for each confirm, four in all.
        assertEquals(4, results.size());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void page4StyleFromOnlineControl() throws Exception {
        // With this GDPR_Control value the first page is page 4: bottom tips visible, no more
        // button, and the confirm button in the colour from the last part, where #f64 is the short
        // form of #ff6644.
        setOnlineParams("{\"GDPR_Control\":\"1_2_0_#f64\"}");
        Dialog page4 = launch();
        assertEquals(View.VISIBLE, page4.findViewById(R.id.bottomTips).getVisibility());
        assertEquals(View.GONE, page4.findViewById(R.id.lookMoreBtn).getVisibility());
        // getCurrent() gives the drawable the background shows in its current state, which is the
        // one that holds the colour.
        GradientDrawable confirm = (GradientDrawable) page4.findViewById(R.id.confirmBtn).getBackground().getCurrent();
        assertEquals(Color.parseColor("#ff6644"), confirm.getColor().getDefaultColor());

        click(page4, R.id.confirmBtn);
        assertArrayEquals(new int[]{0, 12}, results.get(0));
        assertEquals(12, GdprStateManager.getInstance().getStateCode(app));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void onlineControlZeroShowsNothing() throws Exception {
        setOnlineParams("{\"GDPR_Control\":\"0_1_0_#4159EB\"}");
        // A leading 0 turns the dialog off: nothing is shown and the delegate receives state 0,
        // which is also stored.
        assertNull(launch());
        assertArrayEquals(new int[]{0, 0}, results.get(0));
        assertEquals(0, GdprStateManager.getInstance().getStateCode(app));
    }

    @Test
    public void outsideEeaNoDialogs() {
        // Without a delegate the region's answer is only not reported.
        manager.showGDPRInLauncher(act, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The second call, with a delegate, shows no dialog and reports state 1, since the region
        // is outside the EEA.
        assertNull(launch());
        assertArrayEquals(new int[]{0, 1}, results.get(0));
        // Once the region is resolved as outside the EEA, data collection is allowed without any
        // stored consent.
        assertFalse(manager.locationInEeaOrUnknown());
        assertTrue(manager.canCollectDataInEEA(app));

        // Outside the EEA an in-app request shows nothing and reports nothing, so results keeps
        // its single entry.
        manager.showGDPRInApp(act, 5, null, delegate);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, results.size());
    }

    @Test
    public void inAppFlowBackAndChoice() {
        // The in-app flow opens page 3 directly; its second argument comes back as the first value
        // of the delegate result.
        manager.showGDPRInApp(act, 5, null, delegate);
        Dialog page3 = ShadowDialog.getLatestDialog();
        // Nothing chosen yet, so both boxes start unticked.
        assertFalse(page3.findViewById(R.id.check1).isSelected() || page3.findViewById(R.id.check2).isSelected());
        // On this page lookMoreBtn closes the dialog and reports state 4 with the request's 5.
        click(page3, R.id.lookMoreBtn);
        assertFalse(page3.isShowing());
        assertArrayEquals(new int[]{5, 4}, results.get(0));

        manager.showGDPRInApp(act, 5, null, delegate);
        page3 = ShadowDialog.getLatestDialog();
        // Ticking only check1 allows data collection without personalised ads, which is state 13.
        click(page3, R.id.check1);
        click(page3, R.id.confirmBtn);
        assertArrayEquals(new int[]{5, 13}, results.get(1));
        // An in-app choice leaves the launcher question open.
        assertTrue(com.google.ads.consent.GDPRHelper.getInstance().needRequestGDPRInfo(app));
    }

    @Test
    public void statusQueries() {
        // Before any launch the region is unknown, which counts as EEA or unknown; with no consent
        // stored, nothing may be collected.
        assertTrue(manager.locationInEeaOrUnknown());
        assertFalse(manager.isUseUmp());
        assertEquals(0, manager.getGDPRStateCode(app));
        assertFalse(manager.canCollectDataInEEA(app));
        assertFalse(manager.canUsePrivacyDataInEEA(app));
        // This is true while nothing is stored and becomes false once both consents are given.
        assertTrue(manager.isSatisfiedGDPREngagement());

        // Setting the two flags directly changes the code the manager reports; collection without
        // personalised ads is 13.
        GdprStateManager.getInstance().setAllowCollectData(app, true);
        GdprStateManager.getInstance().setAllowPersonalAds(app, false);
        assertEquals(13, manager.getGDPRStateCode(app));
        assertTrue(manager.canCollectDataInEEA(app));
        assertFalse(manager.isAllowShowPersonalAds(app));
        // Agreement needs both consents, so personalised ads being off is enough to make it false.
        assertFalse(manager.isAlreadyAgreedGDPR());

        GdprStateManager.getInstance().setAllowPersonalAds(app, true);
        assertTrue(manager.canUsePrivacyDataInEEA(app));
        assertTrue(manager.isAllowShowPersonalAds(app));
        assertTrue(manager.isAlreadyAgreedGDPR());
        assertFalse(manager.isSatisfiedGDPREngagement());

        // With an AdMob app id in the manifest, UMP answers instead.
        Bundle meta = new Bundle();
        meta.putString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-1~2");
        // The metadata is set on the package manager's ApplicationInfo, and a new manager is built
        // so that init reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        GdprManager ump = new GdprManager();
        ump.init(app);
        assertTrue(ump.isUseUmp());
        // Under UMP the state code is -1 and personalised ads are refused, even though both
        // consents were stored above.
        assertEquals(-1, ump.getGDPRStateCode(app));
        assertFalse(ump.isAllowShowPersonalAds(app));
    }

    @Test
    public void partnerListFromAssetAndLinks() {
        Bundle meta = new Bundle();
        meta.putString("privacy_policy_url", "https://example.com/privacy");
        // The policy link reads privacy_policy_url from this application metadata.
        app.getApplicationInfo().metaData = meta;
        GdprManager.showPartnerListFrom(manager, act, null, false);
        Dialog page3 = ShadowDialog.getLatestDialog();
        GridView grid = page3.findViewById(R.id.gridView);
        // The partner grid shows five entries, and the first cell's label is checked by its text.
        assertEquals(5, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Google", ((TextView) cell.findViewById(R.id.grid_item)).getText().toString());

        // Clicking a cell starts an ACTION_VIEW intent on the activity with that partner's privacy
        // page.
        grid.performItemClick(cell, 0, 0);
        Intent partner = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals("https://policies.google.com/privacy", partner.getDataString());

        // The link in the bottom text opens the app's own policy and keeps the page open.
        TextView bottom = page3.findViewById(R.id.checkBottomMsg);
        // The bottom text holds exactly one clickable span.
        ClickableSpan[] links = ((Spanned) bottom.getText()).getSpans(0, bottom.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling onClick directly fires the link without a touch event; the page must stay open
        // afterwards.
        links[0].onClick(bottom);
        assertEquals("https://example.com/privacy", shadowOf(act).getNextStartedActivity().getDataString());
        assertTrue(page3.isShowing());
    }
}
