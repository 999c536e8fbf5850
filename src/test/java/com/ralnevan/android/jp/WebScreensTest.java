/*
 * Runs the SDK's login, logout, nickname, dashboard and partial-view screens under Robolectric by
 * passing command URLs and page events straight into each web view's client, then checking the
 * URLs loaded, the dialogs shown and the callbacks reached. setUp starts a server and an
 * initialized host activity, then registers a PlatformListener that appends each login event to
 * the shared calls list. Tests check callbacks by comparing that list's string form, so both which
 * callbacks fired and their order matter. Static helpers find web views inside windows, run the
 * main looper so posted work lands, and read the login dialog from the login controller by
 * reflection.
 */
package com.ralnevan.android.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.Error;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.UserManager;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.People$OnGetUserComplete;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.social.common.Service.OnDialogComplete;
import com.ralnevan.android.social.common.Service.OnPlayerInviterComplete;
import com.ralnevan.android.utils.TestUtils;

import jp.obdelor.a12016008.lite.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

/** The SDK's web screens, driven by the ngcore:/// commands their pages send. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Listener events and the tests' own callbacks, in arrival order. Each test compares the whole
     * list through toString, so any extra, missing or reordered entry fails the test. JUnit builds
     * a new test object for each test, so every test starts with an empty list.
     */
    final List<String> calls = new ArrayList<String>();
    /**
     * Server the SDK talks to during each test. Its domain builds the expected URLs, and tests
     * seed or read its account, people, page and call records.
     */
    PlatformServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkSetup.server();
        activity = SdkSetup.activityWithoutStore();
        SdkSetup.initialize(activity);
        Ralnevan.onCreate(activity);
        // Each login outcome is recorded as a short tag with its token or error code attached, so
        // a lost connection ("error -2") reads differently from a cancel. Splash completion is not
        // recorded.
        Ralnevan.addPlatformListener(activity, new PlatformListener() {
            public void onLoginComplete(String token) { calls.add("complete " + token); }
            public void onLoginCancel() { calls.add("cancel"); }
            public void onLoginError(Error error) { calls.add("error " + error.getCode()); }
            public void onLoginRequired() { calls.add("required"); }
            public void onSplashComplete() { }
        });
    }

    @After
    public void tearDown() {
        // Runs after every test, including one that failed.
        server.close();
    }

    static void idle() {
        // Runs every task queued on the main looper. Commands handed to a client may post their
        // work, so tests call this before reading what a screen loaded or showed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of a web view sends a command (Robolectric's WebView loads no page). */
    public static void send(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Calls the client as if the page had navigated to url. The returned override flag is
        // ignored, and idle() then flushes whatever the command posted.
        client.shouldOverrideUrlLoading(view, url);
        idle();
    }

    /** The web view shown in a window. */
    static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth-first search. For a plain View the loop condition fails at once, and the first web
        // view in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = web(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null when no web view exists anywhere under v.
        return null;
    }

    public static WebView dialogWeb() {
        // Idles first so that a dialog opened by a posted task is already the latest one.
        idle();
        return web(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Starts the dashboard the SDK asked for. */
    RalnevanDashboardActivity dashboard() {
        // Takes the intent the host activity last started and runs it through create, start and
        // resume. Robolectric removes that intent from its queue, so each call needs a fresh
        // dashboard launch before it.
        return Robolectric.buildActivity(RalnevanDashboardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    public static JPLoginDialog loginDialog() throws Exception {
        // The field is not accessible from here, so reflection reads it from the controller
        // singleton. The cast expects that singleton to be a JPLoginController holding a
        // JPLoginDialog.
        Field field = JPLoginController.class.getDeclaredField("loginDialog");
        field.setAccessible(true);
        return (JPLoginDialog) field.get(LoginController.getInstance());
    }

    static String loaded(WebView view) {
        // The last URL handed to load on this view, or null before any load. Pages never run, so
        // this is how a test sees where a screen went.
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void loginStatusAndLoginDialogReachThePlatformListener() throws Exception {
        // Checking status starts the dialog's hidden web view on the check-and-auth page. That
        // load happens after the call returns, so until() waits for it.
        Ralnevan.checkLoginStatus();
        JPLoginDialog dialog = loginDialog();
        WebView hidden = dialog.getWebView(1);
        SdkSetup.until(() -> loaded(hidden) != null);
        assertTrue(loaded(hidden), loaded(hidden).contains("/_sdk_chk_and_auth?"));
        // please_login produces "required", the first expected entry. The info_view command then
        // marks an info page at /info as enabled.
        send(hidden, "ngcore:///session_callback?please_login=1");
        send(hidden, "ngcore:///session_callback?info_view=" + Uri.encode("{\"enabled\":1,\"url\":\"/info\"}"));
        // With that info page pending, showing the login dialog opens it in a popup first.
        // Dismissing the popup moves the hidden view on to the auth page.
        Ralnevan.showLoginDialog();
        WebView popup = dialogWeb();
        assertTrue(loaded(popup).endsWith("/info"));
        send(popup, "ngcore:///dismiss_window");
        assertTrue(loaded(hidden).contains("/_sdk_auth?"));
        // This time the visible dialog shows the remember-me page. login_complete there sends the
        // hidden view to auth again, and the oauth_callback token "tok" yields "complete tok".
        Ralnevan.showLoginDialog();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(loaded(dialog.webView), loaded(dialog.webView).contains("/_sdk_remember_me?"));
        send(dialog.webView, "ngcore:///session_callback?login_complete=1");
        assertTrue(loaded(hidden).contains("/_sdk_auth?"));
        send(hidden, "ngcore:///oauth_callback?oauth_token=tok&oauth_token_secret=sec&oauth_expires_in=3600");
        Ralnevan.showLoginDialog();
        idle();
        // Cancel is sent twice, yet only one "cancel" follows "complete tok" in the expected list,
        // so the repeat must not notify the listener again.
        send(dialog.webView, "ngcore:///login_cancel");
        send(dialog.webView, "ngcore:///login_cancel");
        assertTrue(!dialog.isShowing());
        // A load error with code -2 on the hidden view reaches onLoginError with that code.
        shadowOf(hidden).getWebViewClient().onReceivedError(hidden, -2, "lost", "http://x/");
        Ralnevan.showLoginDialog();
        idle();
        // The close button gives one cancel. The dialog, shown again with the true flag, gives the
        // other cancel through a click on its overlay.
        dialog.closeButton.performClick();
        Ralnevan.showLoginDialog(true);
        idle();
        dialog.overlayLayout.performClick();
        idle();
        assertEquals("[required, complete tok, cancel, error -2, cancel, cancel]", calls.toString());
    }

    @Test
    public void logoutEndsInSuccessWithTheSessionClearedOrInCancel() throws Exception {
        // A stored token is in place before logout. After logout_complete the access token reads
        // as empty, and "required" lands between the success and the second attempt's cancel.
        UserManager.getInstance().setAuthToken("tok", "sec");
        Ralnevan.OnLogoutComplete done = new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { calls.add("logged out"); }
            public void onCancel() { calls.add("logout cancel"); }
        };
        Ralnevan.showLogoutDialog(done);
        JPWebDialog dialog = (JPWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(loaded(dialog.webView2).endsWith("/_sdk_logout"));
        send(dialog.webView2, "ngcore:///logout_complete");
        assertEquals("", UserManager.getInstance().getCredentials().getAccessToken());
        Ralnevan.showLogoutDialog(done);
        dialog = (JPWebDialog) ShadowDialog.getLatestDialog();
        // Dismissing without logout_complete ends that attempt with onCancel.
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
        // A load error followed by page-finished brings up a retry alert. Its positive button must
        // reload the very same page URL.
        WebViewClient client = shadowOf(dialog.webView2).getWebViewClient();
        client.onReceivedError(dialog.webView2, -2, "lost", page);
        client.onPageFinished(dialog.webView2, page);
        idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(page, loaded(dialog.webView2));
        // The result rides in the fragment after '#'. nickname_already_registered=false gives
        // onSuccess(false) and closes the dialog.
        send(dialog.webView2, "ngcore:///dismiss_window#nickname_already_registered=false");
        assertTrue(!dialog.isShowing());
        // No page events are sent for this second request, yet the expected list ends with
        // "nickname true", so it reports at once.
        Ralnevan.showNicknameRegistrationDialog("hint", done);
        assertEquals("[nickname false, nickname true]", calls.toString());
    }

    @Test
    public void dashboardScreensOpenWithTheirFooterAndDismissReachesTheCaller() throws Exception {
        OnDialogComplete done = new OnDialogComplete() {
            public void onDismiss() { calls.add("dismissed"); }
        };
        // The portal launch starts the dashboard activity on the server's /_dashboard page.
        Service.launchPortalApp(done);
        RalnevanDashboardActivity dash = dashboard();
        WebView view = web(dash.findViewById(R.id.ralnevan_dashboard_webview_holder));
        assertEquals("http://" + server.domain() + "/_dashboard", loaded(view));
        // Two history entries give the back button somewhere to go. Each footer button must reach
        // the web view exactly once.
        shadowOf(view).pushEntryToHistory(loaded(view));
        shadowOf(view).pushEntryToHistory("http://" + server.domain() + "/_u?u=2");
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://" + server.domain() + "/_u?u=2");
        dash.findViewById(R.id.ralnevan_footer_back).performClick();
        dash.findViewById(R.id.ralnevan_footer_reload).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // logout loads /_logout in the same view. dismiss_window then finishes the dashboard and
        // calls onDismiss, the first "dismissed".
        send(view, "ngcore:///logout");
        assertTrue(loaded(view).endsWith("/_logout"));
        send(view, "ngcore:///dismiss_window");
        assertTrue(dash.isFinishing());
        // Profile id "7" becomes the u parameter. The back-to-game button gives the second
        // "dismissed".
        Service.openUserProfile("7", done);
        dash = dashboard();
        assertTrue(loaded(web(dash.getWindow().getDecorView())).endsWith("/_u?u=7"));
        dash.findViewById(R.id.ralnevan_footer_back_to_game).performClick();
        idle();
        // The legal document goes through the redirect page with its path encoded and app id
        // 12345. Its callback is null, so calls gains nothing.
        com.ralnevan.android.social.jp.Service.openDocument(com.ralnevan.android.social.jp.Service.DocumentType.LEGAL, null);
        String document = loaded(web(dashboard().getWindow().getDecorView()));
        assertTrue(document.endsWith("/_sdk_page_redirect?path=%2Fthisgame%2Ftokushoho&app_id=12345"));
        assertEquals("[dismissed, dismissed]", calls.toString());
    }

    @Test
    public void partialViewsOpenTheirDrawerAndCallBackOnClose() throws Exception {
        // Each partial view opens in a dialog, and the test checks the query it builds. For
        // example, grade 2 gives grade=2&specified_grade=2, and share lists img_path, title and
        // message in that order.
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.GRADE2, new Ralnevan.OnUpgradeDialogComplete() {
            public void onDismiss() { calls.add("upgrade"); }
        });
        WebView view = dialogWeb();
        assertTrue(loaded(view), loaded(view).endsWith("/_quick_upgrade_sdk_pf?grade=2&specified_grade=2"));
        send(view, "ngcore:///upgrade_callback?status=success");
        com.ralnevan.android.social.jp.Service.shareMessage("m", "t", "p", new com.ralnevan.android.social.jp.Service.OnShareMessageComplete() {
            public void onDismiss() { calls.add("share"); }
        });
        view = dialogWeb();
        assertTrue(loaded(view).endsWith("/_pf_share_message?img_path=p&title=t&message=m"));
        // Cancelling the share dialog directly, with no command, still calls its onDismiss.
        ShadowDialog.getLatestDialog().cancel();
        ArrayList<String> ids = new ArrayList<String>();
        // One string holding "1, 2" is sent as user_ids=1%2C2, with the space dropped. After
        // friend_request_sent and dismiss_window, the callback gets [1, 2].
        ids.add("1, 2");
        com.ralnevan.android.social.kr.Service.openFriendRequestSender(ids, new com.ralnevan.android.social.kr.Service.OnFriendRequestComplete() {
            public void onDismiss(ArrayList list) { calls.add("requested " + list); }
        });
        view = dialogWeb();
        assertTrue(loaded(view).endsWith("/_pf_friend_request_sender?user_ids=1%2C2"));
        send(view, "ngcore:///friend_request_sent#user_ids=1,2");
        send(view, "ngcore:///dismiss_window");
        // invitation_sent turns inv_list into onInviteSent [5, 6]. A please_login command from
        // this view then gives "required", and the inviter's onDismiss comes last.
        Service.openPlayerInviter("hi", "", new OnPlayerInviterComplete() {
            public void onDismiss() { calls.add("inviter"); }
            public void onInviteSent(List ids) { calls.add("invited " + ids); }
        });
        view = dialogWeb();
        assertTrue(loaded(view), loaded(view).contains("/_player_inviter?app_id=12345&content=hi&_CODE="));
        send(view, "ngcore:///invitation_sent#inv_list=5,6");
        send(view, "ngcore:///session_callback?please_login=1");
        assertEquals("[upgrade, share, requested [1, 2], invited [5, 6], required, inviter]", calls.toString());
    }

    @Test
    public void proxyLaunchesAnOutsideAppAndReturnsToTheGame() throws Exception {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.test/"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        // Makes an app resolve the target URL so the proxy has somewhere to send the out link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        Ralnevan.showNicknameRegistrationDialog("", null);
        // out makes the host start the proxy, and the proxy starts the browser with the decoded
        // URL.
        send(dialogWeb(), "ngcore:///out?url=http%3A%2F%2Fexample.test%2F");
        ActivityController<RalnevanProxyActivity> proxy =
                Robolectric.buildActivity(RalnevanProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(browser.getData(), shadowOf(proxy.get()).getNextStartedActivity().getData());
        assertTrue(!proxy.get().isFinishing());
        // The proxy stays open while the browser is in front. It finishes on its next pause and
        // resume, when the user comes back.
        proxy.pause().resume();
        assertTrue(proxy.get().isFinishing());
        // The game's scheme brings the game back when nothing of it is under the proxy.
        Intent game = new Intent(Intent.ACTION_VIEW, Uri.parse("ralnevan-jp-12345://x/login_complete"));
        RalnevanProxyActivity back = Robolectric.buildActivity(RalnevanProxyActivity.class, game).setup().get();
        assertEquals("jp.obdelor.a12016008.ABOWLaunchActivity", shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // Over the game, the proxy relays the browser's sign-in to the login dialog.
        proxy = Robolectric.buildActivity(RalnevanProxyActivity.class, game.setData(Uri.parse("ralnevan-jp-12345://x/sso_response?token=t1")));
        // Not being the task root means the game lies underneath. So the sso_response token t1
        // goes to the login dialog's /_lg page rather than relaunching the game.
        shadowOf(proxy.get()).setIsTaskRoot(false);
        proxy.setup();
        idle();
        String login = loaded(loginDialog().webView);
        assertTrue(login, login.contains("/_lg?") && login.contains("token=t1"));
    }

    @Test
    public void fileChoosersOfBothScreensHandTheChosenFileBack() throws Exception {
        final List<Object> chosen = new ArrayList<Object>();
        ValueCallback<Uri[]> files = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] uris) { chosen.add(uris == null ? null : Arrays.asList(uris)); }
        };
        Intent picked = new Intent().setData(Uri.parse("content://pics/1"));
        Service.launchPortalApp(null);
        RalnevanDashboardActivity dash = dashboard();
        WebView view = web(dash.getWindow().getDecorView());
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, files, null);
        assertEquals("image/*", shadowOf(dash).getNextStartedActivityForResult().intent.getType());
        dash.onActivityResult(1, Activity.RESULT_OK, picked);
        Ralnevan.showNicknameRegistrationDialog("", null);
        view = dialogWeb();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, files, null);
        RalnevanProxyActivity proxy = Robolectric.buildActivity(RalnevanProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(proxy).getNextStartedActivityForResult().intent.getAction());
        proxy.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("[[content://pics/1], null]", chosen.toString());
    }

    @Test
    public void commandsAndLinksAreRoutedByTheirKindAndHost() throws Exception {
        send(loginDialog().getWebView(1), "ngcore:///session_callback?allowed_hosts=example.test");
        Ralnevan.showNicknameRegistrationDialog("", null);
        WebView view = dialogWeb();
        String page = loaded(view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An unknown command is consumed (true) and loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "ngcore:///no_such_command"));
        idle();
        assertEquals(page, loaded(view));
        // The sent-mail notice runs its own handler; no client here overrides it, so the base one logs its name.
        client.shouldOverrideUrlLoading(view, "ngcore:///minimail_sent");
        assertTrue(ShadowLog.getLogsForTag("JPWebViewClient").toString().contains("handleMinimailSenderResponse need"));
        // false means the web view itself loads the allowed host. A foreign host is consumed and
        // sent to /_sdk_out with the whole URL encoded.
        assertTrue(!client.shouldOverrideUrlLoading(view, "http://www.example.test/a"));
        assertTrue(client.shouldOverrideUrlLoading(view, "http://other.test/a?b=1"));
        idle();
        assertEquals("http://" + server.domain() + "/_sdk_out?url=http%3A%2F%2Fother.test%2Fa%3Fb%3D1", loaded(view));
        // None of these routes touches the login listener.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void theDebugLoginOfAKnownAccountCompletesAndTheNextCallCarriesItsToken() throws Exception {
        // hana is tried with taro's password and must produce no event. Only taro with pw1
        // completes, giving exactly one entry.
        server.debugAccounts.put("taro", new JSONObject().put("password", "pw1").put("user_id", "20"));
        server.debugAccounts.put("hana", new JSONObject().put("password", "pw2").put("user_id", "21"));
        server.people.put("20", new JSONObject().put("id", "jp:20").put("nickname", "taro"));
        SdkSetup.until(() -> server.pages.toString().contains("/_sdk_chk_initialize"));
        TestUtils.loginWithUsernameAndPassword("hana", "pw1");
        SdkSetup.until(() -> server.pages.toString().contains("/_sdk_debug_auth"));
        // Idles a while longer so that a late callback from the failed attempt would appear in
        // calls.
        SdkSetup.idle(300);
        assertTrue(calls.isEmpty());
        TestUtils.loginWithUsernameAndPassword("taro", "pw1");
        SdkSetup.until(() -> !calls.isEmpty());
        // The token is whatever follows "complete " in the event.
        String token = calls.get(0).substring("complete ".length());
        assertEquals(1, calls.size());
        final List<String> got = new ArrayList<String>();
        People.getCurrentUser(null, new People$OnGetUserComplete() {
            public void onSuccess(User user) { got.add(user.getNickname()); }
            public void onError(Error error) { got.add("error " + error.getCode()); }
        });
        SdkSetup.until(() -> !got.isEmpty());
        assertEquals("[taro]", got.toString());
        // The last server call must carry that token in its OAuth authorization value, so later
        // API requests use the new session.
        String authorization = server.calls.get(server.calls.size() - 1).getString("authorization");
        assertTrue(authorization, authorization.contains("oauth_token=\"" + token + "\""));
    }
}
