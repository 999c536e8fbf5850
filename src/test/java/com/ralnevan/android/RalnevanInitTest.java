package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class RalnevanInitTest {
    /**
     * Records callbacks in arrival order; its toString, such as "[ok, no, yes, no]", is what the
     * tests compare.
     */
    final List<String> calls = new ArrayList<String>();
    final PlatformListener listener = new PlatformListener() {
        public void onLoginComplete(String token) { calls.add("complete"); }
        public void onLoginCancel() { calls.add("cancel"); }
        public void onLoginError(Error error) { calls.add("error"); }
        public void onLoginRequired() { calls.add("required"); }
        public void onSplashComplete() { calls.add("splash"); }
    };
    PlatformServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must come before initialisation: it writes the config file that points JP at this
        // server.
        server = SdkSetup.server();
        activity = SdkSetup.activityWithoutStore();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void initializePointsTheSdkAtTheDevelopmentHostsAndShowsTheSplashUntilHidden() throws Exception {
        // The six-argument form shows the splash, unlike SdkSetup.initialize, which passes false.
        Ralnevan.initialize(Region.JP, ServerMode.RESERVED4, "12345", "key", "secret", activity);
        Ralnevan.onCreate(activity);
        Ralnevan.addPlatformListener(activity, listener);
        assertTrue(Ralnevan.isReady());
        assertEquals("12345", Platform.getInstance().getAppId());
        assertEquals("secret", UserManager.getInstance().getCredentials().getConsumerSecret());
        assertEquals("http://" + server.domain(), ServerConfig.getInstance().getBaseUrl());
        assertEquals(Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET, Ralnevan.getMarketCode());
        View splash = activity.findViewById(activity.getResources().getIdentifier("image_view", "id", activity.getPackageName()));
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Pumping the looper for 2.6 s lets the splash finish; only the splash callback has fired,
        // no login one.
        SdkSetup.idle(2600);
        assertEquals("[splash]", calls.toString());
        // The start-up report carries the SDK's cookies to the development host (host:port).
        SdkSetup.until(() -> server.pages.toString().contains("/_sdk_chk_initialize SP_SDK_"));
        // Hiding acts on the splash image's parent, which is why the next line checks the parent's
        // visibility.
        Ralnevan.hideSplashScreen();
        assertEquals(View.INVISIBLE, ((View) splash.getParent()).getVisibility());
    }

    @Test
    public void lifecycleReachesThePluginAndKeepsListenersUntilDestroy() throws Exception {
        // No splash here, so calls stays empty until the cancel below.
        SdkSetup.initialize(activity);
        Ralnevan.onCreate(activity);
        // The billing plugin binds its service when the activity is created.
        assertTrue(GoogleInAppBillingV3Controller.getInstance().serviceConnection != null);
        Ralnevan.addPlatformListener(activity, listener);
        Ralnevan.onStart(activity);
        Ralnevan.onResume(activity);
        Ralnevan.onPause(activity);
        Ralnevan.onStop(activity);
        Ralnevan.onRestart(activity);
        Ralnevan.onStart(activity);
        Ralnevan.onResume(activity);
        // A single cancel after pause, stop and restart shows the listener added after onCreate is
        // still registered.
        LoginController.getInstance().cancel();
        assertEquals("[cancel]", calls.toString());
        Ralnevan.onPause(activity);
        Ralnevan.onStop(activity);
        Ralnevan.onDestroy(activity);
        // onDestroy empties the platform's listener list.
        assertTrue(Platform.getInstance().getPlatformListeners().isEmpty());
    }

    @Test
    public void confirmDialogsCallTheirCallbacksOnce() throws Exception {
        SdkSetup.initialize(activity);
        DialogManager.getInstance().showAlert("t", "m", "OK", new ConfirmCallback() {
            public void onConfirm() { calls.add("ok"); }
        });
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        // The second click adds nothing: the expected list has a single ok.
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChoiceCallback choice = new ChoiceCallback() {
            public void onPositive() { calls.add("yes"); }
            public void onNegative() { calls.add("no"); }
        };
        // The same choice callback serves three dialogs: negative gives no, positive gives yes.
        DialogManager.getInstance().showChoiceConfirm("t", "m", "Yes", "No", choice);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DialogManager.getInstance().showChoiceConfirm("t", "m", "Yes", "No", choice);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogManager.getInstance().showChoiceConfirm("t", "m", "Yes", "No", choice);
        // Cancelling the dialog, with no button pressed, also reports negative, giving the final
        // no.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Lets any callbacks posted to the main looper run before the list is checked.
        SdkSetup.idle(100);
        assertEquals("[ok, no, yes, no]", calls.toString());
    }

    @Test
    public void unityProxyReachesTheSameSingletons() throws Exception {
        // Same arguments as the direct call; the checks read the same singletons the Ralnevan path
        // sets.
        UnityProxy.initialize(Region.JP, ServerMode.RESERVED4, "12345", "key", "secret", activity);
        assertTrue(Ralnevan.isReady());
        assertEquals("secret", UserManager.getInstance().getCredentials().getConsumerSecret());
    }

    @Test
    public void anUnservedRegionLeavesTheSdkNotReady() throws Exception {
        // setUp's config describes only JP, so US has no hosts and the SDK stays not ready.
        Ralnevan.initialize(Region.US, ServerMode.RESERVED4, "12345", "key", "secret", activity);
        assertFalse(Ralnevan.isReady());
    }
}
