package com.ralnevan.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.People$OnGetUserComplete;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The SDK's debug login against the stand-in's debug accounts. */
@RunWith(RobolectricTestRunner.class)
public class DebugLoginTest {
    final List<String> calls = new ArrayList<String>();
    PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkSetup.server();
        Activity activity = SdkSetup.activityWithoutStore();
        SdkSetup.initialize(activity);
        Ralnevan.onCreate(activity);
        Ralnevan.addPlatformListener(activity, new PlatformListener() {
            public void onLoginComplete(String token) { calls.add("complete " + token); }
            public void onLoginCancel() { }
            public void onLoginError(Error error) { }
            public void onLoginRequired() { }
            public void onSplashComplete() { }
        });
    }

    boolean got(String page) {
        synchronized (server.pages) {
            return server.pages.stream().anyMatch(p -> p.startsWith(page));
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void aKnownAccountLogsInAndTheNextCallCarriesItsToken() throws Exception {
        server.debugAccounts.put("taro", new JSONObject().put("password", "pw1").put("user_id", "20"));
        server.debugAccounts.put("hana", new JSONObject().put("password", "pw2").put("user_id", "21"));
        server.people.put("20", new JSONObject().put("id", "jp:20").put("nickname", "taro"));
        SdkSetup.until(() -> got("/_sdk_chk_initialize"));
        TestUtils.loginWithUsernameAndPassword("hana", "pw1");
        SdkSetup.until(() -> got("/_sdk_debug_auth"));
        SdkSetup.idle(300);
        assertTrue(calls.isEmpty());
        TestUtils.loginWithUsernameAndPassword("taro", "pw1");
        SdkSetup.until(() -> !calls.isEmpty());
        String token = calls.get(0).substring("complete ".length());
        assertEquals(1, calls.size());
        final List<String> got = new ArrayList<String>();
        People.getCurrentUser(null, new People$OnGetUserComplete() {
            public void onSuccess(User user) { got.add(user.getNickname()); }
            public void onError(Error error) { got.add("error " + error.getCode()); }
        });
        SdkSetup.until(() -> !got.isEmpty());
        assertEquals("[taro]", got.toString());
        String authorization = server.calls.get(server.calls.size() - 1).getString("authorization");
        assertTrue(authorization, authorization.contains("oauth_token=\"" + token + "\""));
    }
}
