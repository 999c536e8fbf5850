/*
 * Sets up the platform server and billing store through `SdkSetup` and loads the game's SDK
 * settings, then starts the game and replaces its native interface with a `Recorder`. Tests make
 * purchase and platform calls and wait for each answer with `waitFor`, which takes the first
 * recorded call with a given prefix. After each test, the settings are reset and the server is
 * closed.
 */
package jp.co.talrovo.kineticlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.vending.billing.InAppBillingService;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.WebScreensTest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import jp.obdelor.a12016008.ABOWLaunchActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.PlatformServer;

/** The native side's platform-SDK and purchase calls on a game started with its SDK settings. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    /**
     * Callbacks may come from worker threads, so every add and every read by `waitFor` locks the
     * same list.
     */
    static class Recorder extends KineticNativeInterface {
        final List<String> calls = new ArrayList<>();
        Recorder(KineticEngine engine) { super(engine); }
        void add(String call) { synchronized (calls) { calls.add(call); } }
        @Override public void JniOnEndPurchase(int r) { add("purchase " + r); }
        @Override public void JniGooglePlayFuncOnFinishOnPurchaseItem(int r, String id) { add("item " + r + " " + id); }
        @Override public void JniGooglePlayFuncOnFinishOnCheckItemInHand(int r, int held, String id) { add("held " + r + " " + held + " " + id); }
        @Override public void JniGooglePlayFuncOnFinishOnUseItem(int r, String id) { add("use " + r + " " + id); }
        @Override public void JniRalnevanOnLoginCancel() { add("login cancel"); }
        /**
         * Records only the token's length, so the assertion does not depend on the token's value.
         */
        @Override public void JniRalnevanOnSuccessOnAuthorizeToken(String v) { add("authorized " + v.length()); }
        @Override public void JniRalnevanOnErrorOnAuthorizeToken(int code, String d) { add("auth error " + code); }
        @Override public void JniRalnevanOnSuccessOnGetCurrentUser(String id, String name, String nick, String url, int size, int sex,
                String birthday, String age, int level, String joined, String pref, String last, int score, int unread, int imported) {
            // Records only some of the user's fields; `sex` is the number the SDK mapped the
            // gender to.
            add("user " + id + " " + name + " " + nick + " " + sex + " " + age);
        }
        @Override public void JniRalnevanOnErrorOnGetCurrentUser(int code, String d) { add("user error " + code); }
        @Override public void JniRalnevanOnSuccessOnGetRemoteNotificationRequest(int on) { add("push " + on); }
        @Override public void JniRalnevanOnSuccessOnSetRemoteNotificationRequest() { add("push set"); }
        @Override public void JniRalnevanOnErrorOnContinueDebitTransaction(int code, String d) { add("debit error " + code); }
        @Override public void JniRalnevanOnDismissOnDocumentLegalRequest() { add("legal closed"); }
        @Override public void JniRalnevanOnDismissOnDocumentAgreementRequest() { add("agreement closed"); }
        @Override public void JniRalnevanOnDismissOnOpenDocumentContactRequest() { add("contact closed"); }
        @Override public void JniRalnevanOnDismissOnOpenPortalRequest() { add("portal closed"); }
        @Override public void JniRalnevanOnDismissOnOpenFriendPickerRequest() { add("picker closed"); }
        @Override public void JniRalnevanOnDismissOnOpenUserProfileRequest() { add("profile closed"); }
        @Override public void JniRalnevanOnSuccessOnLogout() { add("logged out"); }
        @Override public void JniRalnevanOnCancelOnLogout() { add("logout cancel"); }
    }

    PlatformServer server;
    InAppBillingService store;
    ABOWLaunchActivity activity;
    KineticJavaInterface java;
    Recorder natives;

    @Before
    public void start() throws Exception {
        server = SdkSetup.server();
        store = SdkSetup.store();
        // the game's SDK settings
        SdkConfig.initialize("12345", "key", "secret", Ralnevan.ServerMode.RESERVED4.toInt(), null, 0, 0, null, null, 0, 0, false);
        activity = Robolectric.buildActivity(ABOWLaunchActivity.class).setup().get();
        KineticEngine engine = activity.bridge.kinetic;
        java = engine.nativeInterface.m_java_interface;
        engine.nativeInterface = natives = new Recorder(engine);
    }

    @After
    public void stop() {
        // Reinitializes the settings after each test so the next one does not start with these
        // values.
        SdkConfig.initialize(null, null, null, 0, null, 0, 0, null, null, 0, 0, true);
        server.close();
    }

    String waitFor(String prefix) throws Exception {
        // Up to 300 rounds, each advancing the main looper's clock 20 ms and sleeping 10 ms. A
        // match is removed, so a second wait on the same prefix ("auth", "push") needs a new call.
        // The removal happens right before returning, so the iteration does not continue over the
        // changed list.
        for (int i = 0; i < 300; i++) {
            synchronized (natives.calls) {
                for (String call : natives.calls) if (call.startsWith(prefix)) { natives.calls.remove(call); return call; }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The message lists what did arrive, to show which callback is missing.
        throw new AssertionError(prefix + " not in " + natives.calls);
    }

    @Test
    public void purchasesEndUnpaidAndHeldItemsAreTheStoresOwn() throws Exception {
        java.google_play_func_start_up();
        shadowOf(Looper.getMainLooper()).idle(); // the store connects
        // The value before the store holds an item; it must return to this after the item is used.
        assertEquals(56, java.google_play_func_check_item_in_hand_local("sword"));
        java.google_play_func_purchase_item("sword", 0);
        assertEquals("item 0 sword", waitFor("item"));
        // Starting a purchase reports 0 here and leaves the store owning nothing.
        java.start_purchase(1, "sword", "order-1");
        assertEquals("purchase 0", waitFor("purchase"));
        assertTrue(store.owned.isEmpty());

        // the test's own call: the store sells, and holds one sword for this player
        store.sell();
        // The store's owned items are keyed by purchase token, here "t1" for one sword.
        store.owned.put("t1", new JSONObject().put("productId", "sword").put("purchaseToken", "t1"));
        assertEquals(79, java.google_play_func_check_item_in_hand_local("sword"));
        java.google_play_func_check_item_in_hand("sword");
        // The result 1 and the held count 1 come from the one owned entry just added.
        assertEquals("held 1 1 sword", waitFor("held"));
        java.google_play_func_use_item("sword");
        assertEquals("use 1 sword", waitFor("use"));
        assertEquals(56, java.google_play_func_check_item_in_hand_local("sword"));
    }

    @Test
    public void sdkCallsReachThePlatformAndAnswerTheNativeSide() throws Exception {
        // The request token is registered once. The first authorize succeeds with a 36-character
        // value; the second, with the same token, is refused with 401.
        server.requestTokens.add("req-1");
        java.ralnevan_func_authorize_token("req-1");
        assertEquals("authorized 36", waitFor("auth"));
        java.ralnevan_func_authorize_token("req-1");
        assertEquals("auth error 401", waitFor("auth"));

        // Stored under "1"; the callback shows the id without its "jp:" prefix and the gender
        // "female" as 2.
        server.people.put("1", new JSONObject().put("id", "jp:1").put("displayName", "Hana S").put("nickname", "hana")
                .put("gender", "female").put("age", 20));
        java.ralnevan_func_get_current_user();
        assertEquals("user 1 Hana S hana 2 20", waitFor("user"));
        // Getting the current user leaves the engine with an overlay view.
        assertNotNull(activity.bridge.kinetic.overlayView);

        // Setting 0 answers "push set"; the following get then returns the stored 0.
        java.ralnevan_func_set_remote_notification_request(0);
        assertEquals("push set", waitFor("push"));
        java.ralnevan_func_get_remote_notification_request();
        assertEquals("push 0", waitFor("push"));
        // The transaction id "404" comes back as error code 404.
        java.ralnevan_func_continue_debit_transaction("404");
        assertEquals("debit error 404", waitFor("debit"));

        // the SDK's web dialogs: the page closes the inviter; the logout page logs out
        java.ralnevan_func_open_friend_picker("1", "hi");
        WebScreensTest.send(WebScreensTest.dialogWeb(), "ngcore:///dismiss_window");
        java.ralnevan_func_logout();
        WebScreensTest.send(WebScreensTest.dialogWeb(), "ngcore:///logout_complete");
        // the login's end reaches the native side through the game's platform listener
        LoginController.getInstance().cancel();
        // Exact order: the picker's dismissal, then the logout, then the login cancel.
        assertEquals("[picker closed, logged out, login cancel]", natives.calls.toString());
        natives.calls.clear();
        // the platform's pages: each opens the SDK's dashboard, whose closing reaches the native side
        Runnable[] open = {java::ralnevan_func_open_document_legal, java::ralnevan_func_open_document_agreement,
                java::ralnevan_func_open_document_contact, java::ralnevan_func_open_portal, () -> java.ralnevan_func_open_user_profile("1")};
        for (Runnable page : open) {
            page.run();
            shadowOf(Looper.getMainLooper()).idle();
            // Builds the dashboard from the intent that the call started, sets it up and dismisses
            // it, so its closing callback reaches the `Recorder`.
            Robolectric.buildActivity(RalnevanDashboardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One closing callback per page, in the order the pages were opened.
        assertEquals("[legal closed, agreement closed, contact closed, portal closed, profile closed]", natives.calls.toString());
    }
}
