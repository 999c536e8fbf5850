package com.ralnevan.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.Error;
import com.ralnevan.android.GoogleInAppBillingV3Controller;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.ad.RalnevanAd.ErrorCode;
import com.ralnevan.android.ad.RalnevanAd.FrameId;
import com.ralnevan.android.analytics.EventReporter;
import com.ralnevan.android.analytics.GameEvent;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
    final List<String> calls = new ArrayList<String>();
    final RalnevanAdListener listener = new RalnevanAdListener() {
        public void onDismissScreen(RalnevanAd ad) { calls.add("dismiss"); }
        // Records for example RalnevanAdPopupDialog:NO_FILL, so each entry shows which view failed
        // and how.
        public void onFailedToReceiveAd(RalnevanAd ad, ErrorCode e) { calls.add(ad.getClass().getSimpleName() + ":" + e); }
        public void onLeaveApplication(RalnevanAd ad) { calls.add("leave"); }
        public void onPresentScreen(RalnevanAd ad) { calls.add("present"); }
        public void onReceiveAd(RalnevanAd ad) { calls.add(ad.getClass().getSimpleName() + ":ready"); }
    };
    PlatformServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        String host = server.domain();
        String hosts = "{\"hostConfig\":{\"spWebDomain\":\"" + host + "\",\"pfApiDomain\":\"" + host
                + "\",\"analyticsUrl\":\"http://" + host + "\"}}";
        // KR gets the same hosts so the Korean purchase test can initialise.
        SdkSetup.regions("{\"JP\":" + hosts + ",\"KR\":" + hosts + "}");
        activity = SdkSetup.activityWithoutStore();
    }

    @After
    public void tearDown() {
        server.close();
    }

    void start(Region region) {
        // false skips the splash; the lifecycle calls that follow leave the SDK resumed, so the
        // first onPause in a test ends a session.
        Ralnevan.initialize(region, ServerMode.RESERVED4, "12345", "key", "secret", activity, false);
        Ralnevan.onCreate(activity);
        Ralnevan.onStart(activity);
        Ralnevan.onResume(activity);
    }

    /** Finishes the page the view loaded, as the stand-in serves it, and sends its onload command; returns its links. */
    List<String> finishPage(WebView view) throws Exception {
        // Runs the load posted to the main looper so the last loaded URL is set.
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(view).getLastLoadedUrl();
        // The \A delimiter makes next() return the whole page as one token.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        List<String> commands = new ArrayList<String>();
        for (Matcher m = Pattern.compile("ngcore:///[^'\"]*").matcher(html); m.find();) {
            commands.add(m.group());
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, url);
        // Removing index 0 fails if the page has no command; the remaining commands are the page's
        // links.
        client.shouldOverrideUrlLoading(view, commands.remove(0));
        return commands;
    }

    @Test
    public void adFramesLoadTheirPagesReportReadyOrErrorAndHandleATap() throws Exception {
        // Frame 1 gets one market link; frame 2 has no entry, and its popup ends with NO_FILL.
        server.adFrames.put("1", Arrays.asList("market://details?id=other.game"));
        start(Region.JP);

        RalnevanAdIconListView icons = new RalnevanAdIconListView(activity, FrameId.FRAME_1);
        icons.setAdListener(listener);
        icons.loadAd();
        List<String> links = finishPage(icons.webView);
        assertTrue(icons.isReady());
        // Tapping the link leaves the app: the started intent wraps the market link in its
        // OriginalIntent extra, and leave is recorded.
        shadowOf(icons.webView).getWebViewClient().shouldOverrideUrlLoading(icons.webView, links.get(0));
        android.content.Intent out = shadowOf(activity).getNextStartedActivity().getParcelableExtra("OriginalIntent");
        assertEquals("market://details?id=other.game", out.getDataString());

        RalnevanAdPopupDialog popup = new RalnevanAdPopupDialog(activity, FrameId.FRAME_2);
        popup.setAdListener(listener);
        popup.loadAd();
        // Checks the popup asks for frame 2 before its page is finished.
        assertTrue(shadowOf(popup.webView).getLastLoadedUrl().contains("/_xpromo_show_popup?frame_id=2"));
        finishPage(popup.webView);
        assertFalse(popup.isReady());

        RalnevanAdOfferwall offerwall = new RalnevanAdOfferwall(activity, FrameId.FRAME_1);
        offerwall.setAdListener(listener);
        offerwall.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(offerwall.webView).getLastLoadedUrl();
        // A refused connection gives NETWORK_ERROR, and the failed URL stays in lastUrl.
        shadowOf(offerwall.webView).getWebViewClient().onReceivedError(offerwall.webView, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(url, offerwall.lastUrl);
        assertEquals("[RalnevanAdIconListView:ready, leave, RalnevanAdPopupDialog:NO_FILL, RalnevanAdOfferwall:NETWORK_ERROR]",
                calls.toString());
    }

    @Test
    public void customEventsAndThePromotionCountGoToTheAdServer() throws Exception {
        server.promotions = 4;
        start(Region.JP);
        RalnevanAdEventReporter.sendCustomEvent("tutorial_done", new RalnevanAdEventReporter.OnSendCustomEventComplete() {
            public void onSuccess() { calls.add("sent"); }
            public void onError(Error error) { calls.add("error " + error.getCode()); }
        });
        new RalnevanAdOfferwall(activity, FrameId.FRAME_1).getNumberOfAds(new RalnevanAdOfferwall.OnGetNumberOfAdsComplete() {
            public void onSuccess(int number) { calls.add("ads " + number); }
            public void onError(ErrorCode errorCode) { calls.add("count " + errorCode); }
        });
        // The two requests finish in no fixed order, so the check ignores order.
        SdkSetup.until(() -> calls.size() >= 2);
        assertTrue(calls.containsAll(Arrays.asList("sent", "ads 4")));
        assertEquals("[tutorial_done]", server.customEvents.toString());
    }

    void awaitPosts(int n) throws Exception {
        // Waits for n posts, then idles 300 ms more and demands exactly n, so an extra post or
        // resend would fail the count.
        SdkSetup.until(() -> server.analyticsPosts.size() >= n);
        SdkSetup.idle(300);
        assertEquals(n, server.analyticsPosts.size());
    }

    @Test
    public void sessionsAndGameEventsAreBatchedSentDroppedOn4xxAndRetriedOn5xx() throws Exception {
        start(Region.JP);
        SdkSetup.idle(300);
        // Pausing ends the session and sends one post, whose event reads PLUS/SHB/12345.
        Ralnevan.onPause(activity);
        awaitPosts(1);
        JSONObject session = server.analyticsEvents.get(0);
        assertEquals("PLUS/SHB/12345", session.get("evcl") + "/" + session.get("evid") + "/" + session.get("asku"));

        // The next post is answered 400: it counts as a post, its event is not stored, and it is
        // never resent, so posts are 2 and events stay 1.
        server.analyticsStatuses.add(400);
        Ralnevan.onResume(activity);
        SdkSetup.idle(300);
        Ralnevan.onPause(activity);
        awaitPosts(2);
        assertEquals(1, server.analyticsEvents.size());

        // The next post is answered 503 and sent again unchanged: posts 3 and 4 are equal.
        server.analyticsStatuses.add(503);
        Ralnevan.onResume(activity);
        EventReporter.report(new GameEvent("level_up", new JSONObject().put("level", 2), null));
        SdkSetup.idle(300);
        Ralnevan.onPause(activity);
        awaitPosts(4);
        assertEquals(server.analyticsPosts.get(2), server.analyticsPosts.get(3));
        // The accepted resend carries the session and the game event, so events grow from 1 to 3
        // with the game event last.
        assertEquals(3, server.analyticsEvents.size());
        JSONObject game = server.analyticsEvents.get(2);
        // level_up is reported as class GAME, id LEVELUP, with the payload under evpl.
        assertEquals("GAME/LEVELUP/2", game.get("evcl") + "/" + game.get("evid") + "/" + game.getJSONObject("evpl").get("level"));
    }

    @Test
    public void aKoreanPurchaseStepIsLoggedToTheWebServer() throws Exception {
        start(Region.KR);
        // The KR region logs the purchase's first stage to the web server, keyed by order, app id
        // and log version 1.
        GoogleInAppBillingV3Controller.getInstance().launchPurchase("order-7", "coin100", "100", null);
        SdkSetup.until(() -> !server.purchaseLog.isEmpty());
        JSONObject record = server.purchaseLog.get(0);
        assertEquals("order-7/01:ngCommandReceived/12345/1", record.get("order_id") + "/" + record.get("stage") + "/"
                + record.get("app_id") + "/" + record.get("log_version"));
    }
}
