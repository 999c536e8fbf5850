/*
 * Drives in-app purchases end to end under Robolectric. A page command starts the store's buy
 * screen, the screen's result is replayed, and the test checks which result page the web dialog
 * loads and what the PlatformServer and the InAppBillingService recorded. setUp gives each test a
 * fresh server, game activity and store from SdkSetup. The helpers page, buyScreen and confirm
 * build on one another, so confirm runs the whole path from the command to the result page.
 * tearDown closes the server and stops the controller's resendTimer, so a pending refresh cannot
 * reach the next test.
 */
package com.ralnevan.android.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.ralnevan.android.Error;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.activity.GoogleInAppBillingV3Activity;
import com.ralnevan.android.kr.KROllehController;
import com.ralnevan.android.kr.KRTStoreController;
import com.ralnevan.android.social.common.Service;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {
    /**
     * The page's buy command: order o1 of product coin100 at unit price 100. The order id and the
     * price reappear in the developerPayload checked after a sale.
     */
    static final String BUY = "ngcore:///iab_purchase?order_id=o1&product_id=coin100&type=1&unit_price=100";
    /**
     * Path of the page the dialog loads when a purchase ends unpaid. It carries app_id 12345, and
     * tests prefix it with base before comparing.
     */
    static final String FAILED = "/_vc_iab_err?Err=1&ErrFailedCoin=1&app_id=12345";
    PlatformServer server;
    InAppBillingService store;
    Activity activity;
    String base;

    @Before
    public void setUp() throws Exception {
        server = SdkSetup.server();
        base = "http://" + server.domain();
        // A plain Activity set up through its lifecycle acts as the game's activity; the intents
        // the SDK starts are read off its shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = SdkSetup.store();
        SdkSetup.initialize(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // The balance refresh due 5 s after a purchase would land in a later test: cancelled.
        Field timer = GoogleInAppBillingV3Controller.class.getDeclaredField("resendTimer");
        timer.setAccessible(true);
        // The timer field can still be null, so it is cancelled only when set.
        if (timer.get(GoogleInAppBillingV3Controller.getInstance()) != null) {
            ((Timer) timer.get(GoogleInAppBillingV3Controller.getInstance())).cancel();
        }
    }

    JPWebDialog dialog() throws Exception {
        // The cast holds only while the WebDialogController singleton is a JPWebDialogController.
        return ((JPWebDialogController) WebDialogController.getInstance()).webDialog;
    }

    /** The game's web dialog page sends a command, as its page would. */
    void page(String command) throws Exception {
        // The client is called directly because Robolectric's WebView loads no page;
        // SdkSetup.idle(100) gives the command's handling time to run before the caller checks its
        // effects.
        dialog().webClient.shouldOverrideUrlLoading(dialog().webView2, command);
        SdkSetup.idle(100);
    }

    String shown() throws Exception {
        return shadowOf(dialog().webView2).getLastLoadedUrl();
    }

    Intent waitForStart() throws Exception {
        // Polls until the SDK has started an activity; peek leaves the intent queued, so the
        // following get both returns it and removes it.
        SdkSetup.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the store's buy screen for the order the page asked for. */
    ActivityController<GoogleInAppBillingV3Activity> buyScreen() throws Exception {
        page(BUY);
        // The buy screen is built from the intent the SDK started and is only created, not started
        // or resumed.
        ActivityController<GoogleInAppBillingV3Activity> screen = Robolectric.buildActivity(GoogleInAppBillingV3Activity.class, waitForStart()).create();
        // A second started intent, with the store's PURCHASE action, follows the buy screen;
        // reading it empties the queue, so later checks for started activities start clean.
        assertEquals("com.android.vending.billing.PURCHASE", shadowOf(activity).getNextStartedActivity().getAction());
        return screen;
    }

    /** The user confirms the purchase on the store's buy screen; returns the result page. */
    String confirm() throws Exception {
        // Replays the store's answer as an OK result with request code 0, carrying the purchase
        // data that store.purchaseResult supplies.
        shadowOf(buyScreen().get()).callOnActivityResult(0, Activity.RESULT_OK, store.purchaseResult());
        // The result page loads asynchronously, so the check waits until the dialog has loaded any
        // URL.
        SdkSetup.until(() -> shown() != null);
        return shown();
    }

    @Test
    public void aPurchaseFromThePageEndsUnpaidWithOrWithoutTheStore() throws Exception {
        // Before Ralnevan.onCreate has run, the purchase first shows an alert; confirming it leads
        // to the failure page.
        page(BUY);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkSetup.idle(100);
        assertEquals(base + FAILED, shown());
        // The alert record is reset and the page blanked, so the second round's checks cannot pass
        // on leftovers from the first.
        ShadowAlertDialog.reset();
        dialog().webView2.loadUrl("about:blank");
        Ralnevan.onCreate(activity);
        SdkSetup.idle(100);
        // After onCreate, with a store that was never made to sell, the purchase fails with no
        // alert, starts no activity and posts nothing to the server.
        page(BUY);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(base + FAILED, shown());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.purchases.isEmpty());
    }

    @Test
    public void aPurchaseTheStoreSellsIsPostedThenConsumedAndShownDone() throws Exception {
        // The store sells and the server knows its public key, so the receipt verifies. The test
        // expects the done page, one posted purchase and the item consumed.
        store.sell();
        server.storeKey = store.publicKey();
        Ralnevan.onCreate(activity);
        SdkSetup.idle(100);
        assertEquals(base + "/_vc_iab_done", confirm());
        JSONObject posted = server.purchases.values().iterator().next();
        // The expected purchase carries method google_checkout_v3, app_id 12345 and type 4;
        // joining them lets one comparison check all three.
        assertEquals("google_checkout_v3 12345 4", posted.get("method") + " " + posted.get("app_id") + " " + posted.get("type"));
        // The payload is built from BUY: the order id o1 as key and the unit price as the string
        // "100".
        assertEquals("{\"key\":\"o1\",\"unitPrice\":\"100\"}", new JSONObject(posted.getString("signed_data")).get("developerPayload"));
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void aReceiptTheServerRefusesStaysOwnedUntilTheBankResendsIt() throws Exception {
        store.sell();
        Ralnevan.onCreate(activity);
        SdkSetup.idle(100);
        // storeKey is not set yet, so the server refuses the receipt: the failure page shows, the
        // item stays owned and nothing is stored.
        assertEquals(base + FAILED, confirm());
        assertEquals(1, store.owned.size());
        assertTrue(server.purchases.isEmpty());
        server.storeKey = store.publicKey();
        // Once the key is set, opening the bank UI resends the owned receipt. Confirming its alert
        // starts an activity whose default_url is the done page, and the item is consumed.
        Service.showBankUi(null);
        SdkSetup.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(base + "/_vc_iab_done", waitForStart().getStringExtra("default_url"));
        assertEquals(1, server.purchases.size());
        assertTrue(store.owned.isEmpty());
    }

    @Test
    public void aUserCancelCallsBackNobodyAndLeavesTheNextPurchaseFree() throws Exception {
        store.sell();
        Ralnevan.onCreate(activity);
        SdkSetup.idle(100);
        // Destroying the buy screen without delivering a result acts as the user backing out, so
        // no page is loaded.
        buyScreen().destroy();
        SdkSetup.idle(100);
        assertNull(shown());
        // The abandoned purchase does not block the next one: the store's screen is started again.
        page(BUY);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shown());
        assertTrue(store.owned.isEmpty() && server.purchases.isEmpty());
    }

    @Test
    public void koreanStorePurchasesEndUnpaidThroughTheirStandIns() throws Exception {
        // Both controllers report into one list. Each is expected to end with error code 40004 and
        // never call onSuccess.
        final List<Integer> codes = new ArrayList<Integer>();
        KRTStoreController.getInstance().purchaseItem("12345", "coin100", "t1", "100", "127.0.0.1", 80, new KRTStoreController.OnPurchaseComplete() {
            public void onError(Error e) { codes.add(e.getCode()); }
            public void onSuccess(int paid) { codes.add(paid); }
        });
        KROllehController.getInstance().purchaseItem("1", "12345", "olleh1", "di1", new KROllehController.OnPurchaseComplete() {
            public void onError(Error e) { codes.add(e.getCode()); }
            public void onSuccess(int paid) { codes.add(paid); }
        });
        assertEquals("[40004, 40004]", codes.toString());
    }
}
