package com.ralnevan.android.bank;

import static com.ralnevan.android.SdkSetup.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.android.Error;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.jp.BalanceFactory;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.JPBadgeManager;
import com.ralnevan.android.jp.WebScreensTest;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.Service;

import jp.obdelor.a12016008.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BankTest.TextCanvas.class)
public class BankTest {
    /** Keeps the texts drawn, so the balance button's text can be read. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Static, so every canvas shadow shares it; setUp clears it because it outlives each test.
         */
        static final List<String> texts = new ArrayList<String>();
        /**
         * Records the text and draws nothing.
         */
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
    }

    final List<String> results = new ArrayList<String>();
    final Debit$OnProcessTransactionWithDialogComplete dialogDone = new Debit$OnProcessTransactionWithDialogComplete() {
        // Records state and line count, for example authorized 1.
        public void onSuccess(Debit$Transaction t) { results.add(t.getState() + " " + t.getItems().size()); }
        public void onError(Error e) { results.add("error " + e.getCode()); }
        public void onCancel() { results.add("cancel"); }
    };
    final Debit$OnProcessTransactionComplete done = new Debit$OnProcessTransactionComplete() {
        public void onSuccess(Debit$Transaction t) { results.add(t.getState()); }
        public void onError(Error e) { results.add("error " + e.getCode()); }
    };
    PlatformServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        // User 1 starts with 500 coins; item 7 costs 120, so 2 swords make 240 and 5 make 600.
        server.balances.put("1", 500);
        server.items.put("7", new JSONObject("{\"id\":\"7\",\"name\":\"sword\",\"price\":120}"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextCanvas.texts.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    void initialize(String webDomain) throws Exception {
        SdkSetup.store();
        // Web and API hosts are separate so the badge test can put web pages on a TLS server while
        // the API stays on this one.
        SdkSetup.config(webDomain, server.domain());
        SdkSetup.initialize(activity);
        Ralnevan.onCreate(activity);
        // These names appear in the dialogs and on the balance button, as in 240 c and coins.
        LoginController.getInstance().setVcName("coins");
        LoginController.getInstance().setVcUnitName("c");
    }

    /** Waits for the next dialog and answers it with the button given, after checking its text. */
    void answer(final String message, int button) throws Exception {
        // Waits for a showing dialog, since its text needs the server's item and balance first.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bank page opened, closed again by the page as the dashboard does. */
    Intent closeBankPage() throws Exception {
        // The bank page is started as an activity; this waits for it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), page.getComponent().getClassName());
        // Echoing the page's response_id on the .Result action is what lets the waiting caller
        // continue.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RalnevanDashboardActivity.class.getCanonicalName() + ".Result")
                .putExtra("response_id", page.getStringExtra("response_id")));
        return page;
    }

    ArrayList<Debit$BillingItem> swords(int quantity) {
        // Only the item id is set; the name and price in the dialogs come from the server's item
        // 7.
        Debit$BillingItem line = new Debit$BillingItem();
        ItemData item = new ItemData();
        item.setId("7");
        line.setItem(item);
        line.setQuantity(quantity);
        ArrayList<Debit$BillingItem> list = new ArrayList<Debit$BillingItem>();
        list.add(line);
        return list;
    }

    @Test
    public void balanceAndTheBalanceButtonShowTheServersCoinsAndTheButtonOpensTheBank() throws Exception {
        initialize(server.domain());
        Account.getBalance(new Account$OnGetBalanceComplete() {
            public void onSuccess(int balance) { results.add("balance " + balance); }
            public void onError(Error e) { results.add("error " + e.getCode()); }
        });
        until(() -> results.size() == 1);
        assertEquals("[balance 500]", results.toString());
        try {
            // A caller off the list, such as this test, is refused with
            // UnsupportedOperationException.
            BalanceFactory.forCaller(this);
            fail("a caller off the list read the balance");
        } catch (UnsupportedOperationException refused) {
        }

        // The button draws the balance and the coin name, read back through TextCanvas.
        BalanceButton button = Service.getBalanceButton(300, 100);
        until(() -> TextCanvas.texts.contains("500"));
        assertTrue(TextCanvas.texts.contains("coins"));
        // The server's balance changes before the click, yet the bank URL still has location=500;
        // only after the page closes does the button redraw with 800.
        server.balances.put("1", 800);
        button.performClick();
        // No receipt is left unconsumed: the bank opens its coin page.
        assertEquals("http://" + server.domain() + "/_vc_iab_t?app_id=12345&location=500", closeBankPage().getStringExtra("default_url"));
        until(() -> TextCanvas.texts.contains("800"));
    }

    @Test
    public void inventoryGivesTheServersItem() throws Exception {
        initialize(server.domain());
        Inventory$OnGetItemComplete got = new Inventory$OnGetItemComplete() {
            public void onSuccess(ItemData item) { results.add(item.getName() + " " + item.getPrice()); }
            public void onError(Error e) { results.add("error " + e.getCode()); }
        };
        Inventory.getItem("7", got);
        until(() -> results.size() == 1);
        // Item 8 is unknown to the server, so the second call ends in error 404.
        Inventory.getItem("8", got);
        until(() -> results.size() == 2);
        assertEquals("[sword 120, error 404]", results.toString());
    }

    @Test
    public void createTransactionDebitsTheServerAfterTheUserConfirms() throws Exception {
        initialize(server.domain());
        Debit.createTransaction(swords(2), "two swords", dialogDone);
        // 2 × 120 = 240 against a balance of 500; confirming leaves 260 and an authorized
        // transaction.
        answer("「sword」2個を240 cで購入します。\n現在の残高：500 c", AlertDialog.BUTTON_POSITIVE);
        until(() -> results.size() == 1);
        assertEquals("[authorized 1]", results.toString());
        assertEquals(260, (int) server.balances.get("1"));
        assertEquals("authorized", server.transactions.get("1").getString("state"));
    }

    @Test
    public void tooFewCoinsOffersTheBankPageAndEndsAsCancel() throws Exception {
        initialize(server.domain());
        Debit.createTransaction(swords(5), "five swords", dialogDone);
        // 5 × 120 = 600 is over 500, so the shortage dialog appears; OK opens the bank page
        // instead of debiting.
        answer("coinsが足りないため購入する事ができません", AlertDialog.BUTTON_POSITIVE);
        closeBankPage();
        until(() -> results.size() == 1);
        // Closing the bank page ends the purchase as cancel, with no debit and no transaction.
        assertEquals("[cancel]", results.toString());
        assertEquals(500, (int) server.balances.get("1"));
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void cancelOnTheConfirmDialogSendsNothing() throws Exception {
        initialize(server.domain());
        Debit.createTransaction(swords(1), "one sword", dialogDone);
        answer("「sword」1個を120 cで購入します。\n現在の残高：500 c", AlertDialog.BUTTON_NEGATIVE);
        // The cancel callback has run by the time answer returns, with no wait.
        assertEquals("[cancel]", results.toString());
        // Only the three calls made before the dialog reach the server; cancelling sends nothing.
        assertEquals(3, server.calls.size());
        assertEquals(500, (int) server.balances.get("1"));
    }

    @Test
    public void stoppedSalesAndRestrictedBalanceEndAsErrors() throws Exception {
        initialize(server.domain());
        // With sales stopped the SDK shows the stopped-sales dialog and, after OK, reports error
        // 503.
        server.bankEnabled = false;
        Debit.createTransaction(swords(1), "", dialogDone);
        answer("現在このゲームではアイテム販売を停止しております", AlertDialog.BUTTON_POSITIVE);
        server.bankEnabled = true;
        // A restricted user gets the restriction dialog and error 409; neither case creates a
        // transaction.
        server.restricted.add("1");
        Debit.createTransaction(swords(1), "", dialogDone);
        answer("購入制限のため購入する事ができません", AlertDialog.BUTTON_POSITIVE);
        assertEquals("[error 503, error 409]", results.toString());
        assertTrue(server.transactions.isEmpty());
    }

    @Test
    public void aNewTransactionContinuesAndMovesThroughItsStates() throws Exception {
        initialize(server.domain());
        // A transaction already on the server in state new, holding one sword.
        server.transactions.put("t1", new JSONObject("{\"id\":\"t1\",\"state\":\"new\",\"items\":[{\"item\":"
                + server.items.get("7") + ",\"quantity\":1}]}"));
        Debit.continueTransaction("t1", dialogDone);
        // Continuing asks for confirmation like a new purchase: 1 × 120 takes the balance from 500
        // to 380.
        answer("「sword」1個を120 cで購入します。\n現在の残高：500 c", AlertDialog.BUTTON_POSITIVE);
        until(() -> results.size() == 1);
        assertEquals(380, (int) server.balances.get("1"));
        Debit.getTransaction("t1", done);
        until(() -> results.size() == 2);
        // Cancelling an authorized transaction gives the 120 back, to 500.
        Debit.cancelTransaction("t1", done);
        until(() -> results.size() == 3);
        assertEquals(500, (int) server.balances.get("1"));
        Debit.openTransaction("t1", done);
        until(() -> results.size() == 4);
        Debit.closeTransaction("t1", done);
        until(() -> results.size() == 5);
        // Continuing a closed transaction fails with 409 without a dialog, which is why only until
        // waits here.
        Debit.continueTransaction("t1", dialogDone);
        until(() -> results.size() == 6);
        assertEquals("[authorized 1, authorized, canceled, open, closed, error 409]", results.toString());
    }

    @Test
    public void communityBadgeFollowsTheServersCount() throws Exception {
        // The web host in this test is served over TLS with a key made on the spot.
        File keys = new File(activity.getCacheDir(), "web.p12");
        // The client checks the name it finds for the server's address.
        String name = InetAddress.getByName("127.0.0.1").getHostName();
        // keytool from the running JDK makes an EC key pair valid for one day in a PKCS12 store.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "web", "-dname", "CN=" + name, "-ext", "san=ip:127.0.0.1", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret1").inheritIO().start();
        // A non-zero exit means no keystore, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret1".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Server side: the key, with default trust and randomness.
        tls.init(kmf.getKeyManagers(), null, null);
        // The device trusts the platform's certificate; here the SDK's https factory trusts this one.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store doubles as the client's trust, so the client accepts this certificate.
        tmf.init(store);
        SSLContext device = SSLContext.getInstance("TLS");
        device.init(null, tmf.getTrustManagers(), null);
        // Swaps the socket factory inside the Apache default SSLSocketFactory by reflection; the
        // old one is kept and put back in finally because the default is shared by every later
        // test in the process.
        Field sockets = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
        sockets.setAccessible(true);
        Object trusted = sockets.get(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
        sockets.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), device.getSocketFactory());
        PlatformServer web = new PlatformServer(tls);
        try {
            initialize(web.domain());
            // The login's token is the session the badge sends.
            WebScreensTest.send(WebScreensTest.loginDialog().getWebView(1),
                    "ngcore:///oauth_callback?oauth_token=session1&oauth_token_secret=s&oauth_expires_in=3600");
            // The web server answers 3 for session1.
            web.badges.put("session1", 3);
            com.ralnevan.android.social.jp.Service.showCommunityButton(activity, com.ralnevan.android.social.jp.Service.Gravity.TOP_RIGHT, "blue");
            // Waits until the manager's count reads View.VISIBLE after the fetch.
            until(() -> JPBadgeManager.getInstance().getCount() == View.VISIBLE);
            // Content view, then its first child, then that child's first child: the community
            // button, whose children are the blue icon and the badge.
            ViewGroup button = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            assertEquals(R.drawable.ralnevan_community_blue, shadowOf(button.getChildAt(0).getBackground()).getCreatedFromResId());
            assertEquals(R.drawable.ralnevan_notification_badge_n_community, shadowOf(button.getChildAt(1).getBackground()).getCreatedFromResId());
            // Setting 0 and asking for an update brings the count to View.INVISIBLE.
            web.badges.put("session1", 0);
            JPBadgeManager.getInstance().updateBadge();
            until(() -> JPBadgeManager.getInstance().getCount() == View.INVISIBLE);
        } finally {
            web.close();
            sockets.set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), trusted);
        }
    }
}
