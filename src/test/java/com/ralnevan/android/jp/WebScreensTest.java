package com.ralnevan.android.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/** The SDK's web screens, driven by the ngcore:/// commands their pages send. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    final List<String> calls = new ArrayList<String>();
    PlatformServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        String host = server.domain();
        FileWriter w = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json"));
        w.write("{\"regions\":{\"JP\":{\"hostConfig\":{\"spWebDomain\":\"" + host + "\",\"spWebSSLUrl\":\"http://" + host
                + "\",\"pfApiDomain\":\"" + host + "\",\"iapApiUrl\":\"http://" + host + "\"}}}}");
        w.close();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Ralnevan.initialize(Region.JP, ServerMode.RESERVED4, "12345", "key", "secret", activity, false);
        Ralnevan.onCreate(activity);
        Ralnevan.addPlatformListener(activity, new PlatformListener() {
            public void onLoginComplete(String token) { calls.add("complete " + token); }
            public void onLoginCancel() { calls.add("cancel"); }
            public void onLoginError(com.ralnevan.android.Error error) { calls.add("error " + error.getCode()); }
            public void onLoginRequired() { calls.add("required"); }
            public void onSplashComplete() { }
        });
    }

    @After
    public void tearDown() {
        server.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the SDK's worker threads post back to the main looper. */
    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    /** The page of a web view sends a command (Robolectric's WebView loads no page). */
    static void send(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, url);
        idle();
    }

    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void loginStatusAndLoginDialogReachThePlatformListener() throws Exception {
        Ralnevan.checkLoginStatus();
        idle(300);
        java.lang.reflect.Field field = JPLoginController.class.getDeclaredField("loginDialog");
        field.setAccessible(true);
        JPLoginDialog dialog = (JPLoginDialog) field.get(com.ralnevan.android.LoginController.getInstance());
        WebView hidden = dialog.getWebView(1);
        assertTrue(loaded(hidden), loaded(hidden).contains("/_sdk_chk_and_auth?"));
        send(hidden, "ngcore:///session_callback?please_login=1");
        Ralnevan.showLoginDialog();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(loaded(dialog.webView), loaded(dialog.webView).contains("/_sdk_remember_me?"));
        send(dialog.webView, "ngcore:///session_callback?login_complete=1");
        assertTrue(loaded(hidden).contains("/_sdk_auth?"));
        send(hidden, "ngcore:///oauth_callback?oauth_token=tok&oauth_token_secret=sec&oauth_expires_in=3600");
        send(dialog.webView, "ngcore:///login_cancel");
        shadowOf(hidden).getWebViewClient().onReceivedError(hidden, -2, "lost", "http://x/");
        Ralnevan.showLoginDialog();
        idle();
        dialog.closeButton.performClick();
        idle();
        assertEquals("[required, complete tok, cancel, error -2, cancel]", calls.toString());
    }

    @Test
    public void logoutEndsInSuccessWithTheSessionClearedOrInCancel() throws Exception {
        com.ralnevan.android.UserManager.getInstance().setAuthToken("tok", "sec");
        Ralnevan.OnLogoutComplete done = new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { calls.add("logged out"); }
            public void onCancel() { calls.add("logout cancel"); }
        };
        Ralnevan.showLogoutDialog(done);
        JPWebDialog dialog = (JPWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(loaded(dialog.webView2).endsWith("/_sdk_logout"));
        send(dialog.webView2, "ngcore:///logout_complete");
        assertEquals("", com.ralnevan.android.UserManager.getInstance().getCredentials().getAccessToken());
        Ralnevan.showLogoutDialog(done);
        dialog = (JPWebDialog) ShadowDialog.getLatestDialog();
        send(dialog.webView2, "ngcore:///dismiss_window");
        assertEquals("[logged out, required, logout cancel]", calls.toString());
    }

    @Test
    public void nicknameRegistrationSucceedsAndRetriesAfterAnError() throws Exception {
        Ralnevan.OnNicknameRegistrationComplete done = new Ralnevan.OnNicknameRegistrationComplete() {
            public void onSuccess(boolean registered) { calls.add("nickname " + registered); }
        };
        Ralnevan.showNicknameRegistrationDialog("hint", done);
        JPWebDialog dialog = (JPWebDialog) ShadowDialog.getLatestDialog();
        String page = loaded(dialog.webView2);
        assertTrue(page, page.contains("/_sdk_nm_reg?hint=hint"));
        WebViewClient client = shadowOf(dialog.webView2).getWebViewClient();
        client.onReceivedError(dialog.webView2, -2, "lost", page);
        client.onPageFinished(dialog.webView2, page);
        idle();
        android.app.AlertDialog retry = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(page, loaded(dialog.webView2));
        send(dialog.webView2, "ngcore:///dismiss_window#nickname_already_registered=false");
        assertTrue(!dialog.isShowing());
        Ralnevan.showNicknameRegistrationDialog("hint", done);
        assertEquals("[nickname false, nickname true]", calls.toString());
    }
}
