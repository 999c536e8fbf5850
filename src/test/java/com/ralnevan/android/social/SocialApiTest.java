/*
 * Exercises the game's social API wrappers (people, leaderboards, app data, text data in both the
 * jp and kr forms, blacklist, profanity, token authorization and remote notifications) against a
 * PlatformServer whose maps each test fills before calling. Each assertion passes an API call to
 * call(), together with a listener proxy made by on(). The proxy turns every callback into a "name
 * args" string, using str() for SDK types, and appends it to the shared got list. call() runs the
 * request, waits until got is non-empty, then returns the joined entries and clears the list, so
 * each assertion sees only its own callbacks. setUp gives every test a fresh server and an
 * initialised activity, and tearDown closes that server.
 */
package com.ralnevan.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.C2DMBaseReceiver;
import com.ralnevan.android.Error;
import com.ralnevan.android.SdkSetup;
import com.ralnevan.android.social.common.Appdata;
import com.ralnevan.android.social.common.Appdata$OnDeleteEntriesComplete;
import com.ralnevan.android.social.common.Appdata$OnGetEntriesComplete;
import com.ralnevan.android.social.common.Appdata$OnUpdateEntriesComplete;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.Auth$OnAuthorizeTokenComplete;
import com.ralnevan.android.social.common.Blacklist;
import com.ralnevan.android.social.common.Blacklist$OnCheckBlacklistComplete;
import com.ralnevan.android.social.common.Leaderboard;
import com.ralnevan.android.social.common.Leaderboard$OnDeleteCurrentUserScoreComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetAllLeaderboardsComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetFriendsScoresListComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetLeaderboardComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetLeaderboardsComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetScoreComplete;
import com.ralnevan.android.social.common.Leaderboard$OnGetTopScoresListComplete;
import com.ralnevan.android.social.common.Leaderboard$OnUpdateCurrentUserScoreComplete;
import com.ralnevan.android.social.common.LeaderboardResponse;
import com.ralnevan.android.social.common.LeaderboardTopScore;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.People$OnGetUserComplete;
import com.ralnevan.android.social.common.People$OnGetUsersComplete;
import com.ralnevan.android.social.common.Profanity;
import com.ralnevan.android.social.common.Profanity$OnCheckProfanityComplete;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotification$OnGetRemoteNotificationsEnabledComplete;
import com.ralnevan.android.social.common.RemoteNotification$OnSendComplete;
import com.ralnevan.android.social.common.RemoteNotification$OnSetRemoteNotificationsEnabledComplete;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.social.common.RemoteNotificationResponse;
import com.ralnevan.android.social.jp.Textdata;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The game's social calls against the stand-in server; listeners record their calls as "name args". */
@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {
    /**
     * Recreated by setUp for every test, so data seeded in one test never reaches another;
     * errorsReachTheListenerMapped closes it partway through and assigns a new instance.
     */
    PlatformServer server;
    Activity activity;
    /**
     * Every access made through on() and call() holds this list's monitor, so a callback arriving
     * on another thread cannot race with the test thread reading and clearing it.
     */
    final List<String> got = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = SdkSetup.server();
        activity = SdkSetup.activityWithoutStore();
        // Initialisation takes the activity built on the line above, so these two steps must stay
        // in this order.
        SdkSetup.initialize(activity);
    }

    @After
    public void tearDown() {
        // errorsReachTheListenerMapped closes its server and then assigns a new one, so this call
        // always lands on a server that has not already been closed here.
        server.close();
    }

    /** A listener of the given type that records each call as "name args". */
    @SuppressWarnings("unchecked")
    <T> T on(Class<T> type) {
        // The handler serves any listener interface, so one helper covers every On...Complete
        // type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
            // Object's own methods are answered directly and not recorded: equals compares
            // identity, hashCode is 0 and toString returns the interface name, so these calls
            // never show up in got.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getSimpleName();
            }
            // The method name comes first and then each argument after a space, so onError(error
            // with code 404) becomes "onError E404" and a call with no arguments becomes just
            // "onSuccess".
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args != null ? args : new Object[0]) {
                call.append(' ').append(str(arg));
            }
            synchronized (got) {
                got.add(call.toString());
            }
            // Returning null only works for void or reference return types; a listener method
            // returning a primitive would fail on unboxing.
            return null;
        });
    }

    /**
     * Renders callback arguments as short, stable strings so an assertion can compare a whole
     * callback as a single literal.
     */
    static String str(Object o) {
        if (o instanceof Error) {
            return "E" + ((Error) o).getCode();
        } else if (o instanceof User) {
            // The assertions expect the bare id (for example "1:taro"), although person() stores
            // the id as "jp:1" on the server.
            return ((User) o).getId() + ":" + ((User) o).getNickname();
        } else if (o instanceof LeaderboardTopScore) {
            LeaderboardTopScore s = (LeaderboardTopScore) o;
            // stripTrailingZeros and toPlainString drop a trailing ".0", so a stored 70 prints as
            // "70#3" while 100.5 stays "100.5#2".
            return s.getUserId() + "=" + java.math.BigDecimal.valueOf(s.getValue()).stripTrailingZeros().toPlainString() + "#" + s.getRank();
        } else if (o instanceof LeaderboardResponse) {
            return ((LeaderboardResponse) o).getId() + ":" + ((LeaderboardResponse) o).getTitle();
        } else if (o instanceof Textdata.TextdataEntry) {
            Textdata.TextdataEntry e = (Textdata.TextdataEntry) o;
            // The check is on the exact class, not instanceof, because the kr entry type passes
            // instanceof here (it is handed through text() as a jp entry); any subclass gets "kr",
            // giving "kr2:annyeong" next to a jp entry's "1:hello".
            return (o.getClass() == Textdata.TextdataEntry.class ? "" : "kr") + e.getEntryId() + ":" + e.getData();
        } else if (o instanceof RemoteNotificationResponse) {
            return ((RemoteNotificationResponse) o).getId();
        } else if (o instanceof PagingResult) {
            PagingResult p = (PagingResult) o;
            // Formatted as start/count/total; the server reports start from 1, so two results from
            // a default page print as "1/2/2".
            return p.start + "/" + p.count + "/" + p.total;
        } else if (o instanceof List) {
            List<String> each = new ArrayList<String>();
            for (Object e : (List<?>) o) {
                // Recursing lets lists of users, scores or entries print in their delivered order,
                // for example "[3:jiro, 1:taro]".
                each.add(str(e));
            }
            return each.toString();
        } else if (o instanceof Map) {
            // Copying into a TreeMap sorts the keys, so the string never depends on hash order:
            // {level=3, name=taro}.
            return new TreeMap<Object, Object>((Map<?, ?>) o).toString();
        }
        // This fallback covers booleans, plain strings and null, which prints as "null".
        return String.valueOf(o);
    }

    /** Runs the call and waits for its listener: what the listener got, in order. */
    String call(Runnable r) throws Exception {
        // Only the first callback is waited for; anything the listener records later lands in the
        // next call's result.
        r.run();
        SdkSetup.until(() -> !got.isEmpty());
        synchronized (got) {
            // Joining and clearing under one lock means an entry added in between can neither be
            // lost nor counted twice.
            String calls = String.join(", ", got);
            got.clear();
            return calls;
        }
    }

    static PagingOption page(int start, int count) {
        PagingOption p = new PagingOption();
        p.start = start;
        p.count = count;
        return p;
    }

    /**
     * Returns a modifiable ArrayList rather than the fixed-size view from Arrays.asList.
     */
    static ArrayList<String> ids(String... ids) {
        return new ArrayList<String>(Arrays.asList(ids));
    }

    void person(String id, String nickname, boolean hasApp) throws Exception {
        // The server keys the record by the bare id while the stored id carries the "jp:" prefix,
        // the same shape as blacklist entries.
        server.people.put(id, new JSONObject().put("id", "jp:" + id).put("nickname", nickname).put("hasApp", hasApp));
    }

    @Test
    public void people() throws Exception {
        person("1", "taro", true);
        person("2", "hana", true);
        person("3", "jiro", false);
        server.friends.put("1", ids("2", "3"));
        // The current user resolves to "1", so setup must leave user 1 as the signed-in user.
        assertEquals("onSuccess 1:taro", call(() -> People.getCurrentUser(null, on(People$OnGetUserComplete.class))));
        assertEquals("onSuccess 2:hana", call(() -> People.getUser("2", null, on(People$OnGetUserComplete.class))));
        // Results keep the requested order (3 before 1) rather than being sorted by id.
        assertEquals("onSuccess [3:jiro, 1:taro] 1/2/2", call(() -> People.getUsers(ids("3", "1"), null, on(People$OnGetUsersComplete.class))));
        assertEquals("onSuccess [2:hana, 3:jiro] 1/2/2", call(() -> People.getFriends("1", null, null, on(People$OnGetUsersComplete.class))));
        // With start 2 and count 1, the second friend is returned, while the total stays at 2.
        assertEquals("onSuccess [3:jiro] 2/1/2", call(() -> People.getFriends("1", null, page(2, 1), on(People$OnGetUsersComplete.class))));
        // jiro was stored with hasApp false, so only hana counts as a friend with the game.
        assertEquals("onSuccess [2:hana] 1/1/1", call(() -> People.getFriendsWithGame("1", null, null, on(People$OnGetUsersComplete.class))));
        assertEquals("onError E404", call(() -> People.getUser("9", null, on(People$OnGetUserComplete.class))));
        // "09" is answered with 400, whereas the unknown "9" gets 404.
        assertEquals("onError E400", call(() -> People.getUser("09", null, on(People$OnGetUserComplete.class))));
    }

    void score(String board, String user, long value) throws Exception {
        // Creates each board's score map on first use, so later scores for the same board land in
        // the same map.
        if (!server.scores.containsKey(board)) {
            server.scores.put(board, new HashMap<String, JSONObject>());
        }
        server.scores.get(board).put(user, new JSONObject().put("userId", user).put("value", value));
    }

    @Test
    public void leaderboardScoresAndLists() throws Exception {
        server.leaderboards.put("10", new JSONObject("{\"id\":\"10\",\"title\":\"Stage 1\"}"));
        server.leaderboards.put("11", new JSONObject("{\"id\":\"11\",\"title\":\"Stage 2\"}"));
        score("10", "2", 50);
        score("10", "3", 300);
        score("10", "4", 70);
        server.friends.put("1", ids("2", "3"));
        // The board already holds 300, 70 and 50, so 100.5 ranks second: 300, 100.5, 70, 50.
        assertEquals("onSuccess 1=100.5#2", call(() -> Leaderboard.updateCurrentUserScore("10", 100.5, on(Leaderboard$OnUpdateCurrentUserScoreComplete.class))));
        assertEquals("onSuccess 1=100.5#2", call(() -> Leaderboard.getScore("10", "1", null, on(Leaderboard$OnGetScoreComplete.class))));
        // Start 2 with count 2 returns ranks 2 and 3 out of all 4 scores.
        assertEquals("onSuccess [1=100.5#2, 4=70#3] 2/2/4", call(() -> Leaderboard.getTopScoresList("10", null, page(2, 2), on(Leaderboard$OnGetTopScoresListComplete.class))));
        // The friends list holds friends 2 and 3 plus the user themself, and keeps board-wide
        // ranks (user 2 stays #4); a page of 0/0 comes back as the full 1/3/3.
        assertEquals("onSuccess [3=300#1, 1=100.5#2, 2=50#4] 1/3/3", call(() -> Leaderboard.getFriendsScoresList("10", null, page(0, 0), on(Leaderboard$OnGetFriendsScoresListComplete.class))));
        assertEquals("onSuccess 11:Stage 2", call(() -> Leaderboard.getLeaderboard("11", null, on(Leaderboard$OnGetLeaderboardComplete.class))));
        assertEquals("onSuccess [11:Stage 2, 10:Stage 1] 1/2/2", call(() -> Leaderboard.getLeaderboards(ids("11", "10"), null, on(Leaderboard$OnGetLeaderboardsComplete.class))));
        assertEquals("onSuccess [11:Stage 2, 10:Stage 1] 1/2/2", call(() -> Leaderboard.getAllLeaderboards(null, on(Leaderboard$OnGetAllLeaderboardsComplete.class))));
        assertEquals("onSuccess", call(() -> Leaderboard.deleteCurrentUserScore("10", on(Leaderboard$OnDeleteCurrentUserScoreComplete.class))));
        // Once the score is deleted, reading it gives 404, and deleting on the unknown board "12"
        // gives 404 as well.
        assertEquals("onError E404", call(() -> Leaderboard.getScore("10", "1", null, on(Leaderboard$OnGetScoreComplete.class))));
        assertEquals("onError E404", call(() -> Leaderboard.deleteCurrentUserScore("12", on(Leaderboard$OnDeleteCurrentUserScoreComplete.class))));
        assertEquals("onError E400", call(() -> Leaderboard.getLeaderboard(null, null, on(Leaderboard$OnGetLeaderboardComplete.class))));
    }

    @Test
    public void appdata() throws Exception {
        HashMap<String, String> entries = new HashMap<String, String>();
        entries.put("level", "3");
        entries.put("name", "taro");
        assertEquals("onSuccess [level, name]", call(() -> Appdata.updateEntries(entries, on(Appdata$OnUpdateEntriesComplete.class))));
        // The unknown key "x" is left out of the result instead of causing an error.
        assertEquals("onSuccess {level=3, name=taro}", call(() -> Appdata.getEntries(ids("level", "name", "x"), on(Appdata$OnGetEntriesComplete.class))));
        assertEquals("onSuccess [level]", call(() -> Appdata.deleteEntries(ids("level"), on(Appdata$OnDeleteEntriesComplete.class))));
        assertEquals("onSuccess {name=taro}", call(() -> Appdata.getEntries(ids("level", "name"), on(Appdata$OnGetEntriesComplete.class))));
        // An empty key list is rejected with 400.
        assertEquals("onError E400", call(() -> Appdata.deleteEntries(ids(), on(Appdata$OnDeleteEntriesComplete.class))));
    }

    static Textdata.TextdataEntry text(Textdata.TextdataEntry entry, String data) {
        // Returns the same entry so it can be built inline; kr entries pass through too and are
        // cast back by the caller.
        entry.setData(data);
        return entry;
    }

    @Test
    public void textdataJpAndKr() throws Exception {
        Class<Textdata.OnUpdateEntryComplete> done = Textdata.OnUpdateEntryComplete.class;
        // The first entry created in the "memo" group gets id "1".
        assertEquals("onSuccess 1:hello", call(() -> Textdata.createEntry("memo", text(new Textdata.TextdataEntry(), "hello"), on(Textdata.OnCreateEntryComplete.class))));
        assertEquals("onSuccess", call(() -> Textdata.updateEntry("memo", "1", text(new Textdata.TextdataEntry(), "hi"), on(done))));
        // Only id 1 exists, so the missing id 2 is dropped from the result.
        assertEquals("onSuccess [1:hi]", call(() -> Textdata.getEntries("memo", ids("1", "2"), on(Textdata.OnGetEntriesComplete.class))));
        assertEquals("onError E404", call(() -> Textdata.deleteEntry("memo", "2", on(done))));
        // A 33-character group name is rejected with 400.
        assertEquals("onError E400", call(() -> Textdata.createEntry("123456789012345678901234567890123", new Textdata.TextdataEntry(), on(Textdata.OnCreateEntryComplete.class))));
        // The Korean wrapper hands back its own entry type.
        Class<com.ralnevan.android.social.kr.Textdata$OnUpdateEntryComplete> krDone = com.ralnevan.android.social.kr.Textdata$OnUpdateEntryComplete.class;
        // The kr wrapper writes into the same "memo" group, so its new entry takes id "2", and its
        // later getEntries also returns entry 1 made through the jp wrapper.
        assertEquals("onSuccess kr2:annyeong", call(() -> com.ralnevan.android.social.kr.Textdata.createEntry("memo", (com.ralnevan.android.social.kr.Textdata$TextdataEntry)
                text(new com.ralnevan.android.social.kr.Textdata$TextdataEntry(), "annyeong"), on(com.ralnevan.android.social.kr.Textdata$OnCreateEntryComplete.class))));
        assertEquals("onSuccess", call(() -> com.ralnevan.android.social.kr.Textdata.updateEntry("memo", "2", (com.ralnevan.android.social.kr.Textdata$TextdataEntry)
                text(new com.ralnevan.android.social.kr.Textdata$TextdataEntry(), "yo"), on(krDone))));
        assertEquals("onSuccess [kr1:hi, kr2:yo]", call(() -> com.ralnevan.android.social.kr.Textdata.getEntries("memo", ids("1", "2"), on(com.ralnevan.android.social.kr.Textdata$OnGetEntriesComplete.class))));
        // Deleting id 2 now succeeds, whereas the jp delete earlier got 404 before that entry
        // existed.
        assertEquals("onSuccess", call(() -> com.ralnevan.android.social.kr.Textdata.deleteEntry("memo", "2", on(krDone))));
        assertEquals("onError E400", call(() -> com.ralnevan.android.social.kr.Textdata.getEntries("memo", ids(), on(com.ralnevan.android.social.kr.Textdata$OnGetEntriesComplete.class))));
    }

    @Test
    public void blacklistProfanityAndAuthorizeToken() throws Exception {
        // Stored ids carry the "jp:" prefix and come back bare in the result.
        server.blacklist.put("1", ids("jp:5", "jp:6", "jp:7"));
        assertEquals("onSuccess [5, 6, 7] 1/3/3", call(() -> Blacklist.checkBlacklist("1", null, null, on(Blacklist$OnCheckBlacklistComplete.class))));
        // Naming one target user narrows the result to that user alone, with paging 1/1/1.
        assertEquals("onSuccess [6] 1/1/1", call(() -> Blacklist.checkBlacklist("1", "6", null, on(Blacklist$OnCheckBlacklistComplete.class))));
        assertEquals("onError E400", call(() -> Blacklist.checkBlacklist("", null, null, on(Blacklist$OnCheckBlacklistComplete.class))));
        server.profaneWords.add("baka");
        assertEquals("onSuccess true", call(() -> Profanity.checkProfanity("you baka", on(Profanity$OnCheckProfanityComplete.class))));
        server.requestTokens.add("request-1");
        // The access token has the 36-character hex-and-dash shape of a UUID.
        assertTrue(call(() -> Auth.authorizeToken("request-1", on(Auth$OnAuthorizeTokenComplete.class))).matches("onSuccess [0-9a-f-]{36}"));
        // A request token can be used only once; using it again gives 401.
        assertEquals("onError E401", call(() -> Auth.authorizeToken("request-1", on(Auth$OnAuthorizeTokenComplete.class))));
    }

    /** As the system does: the manifest's receiver for the broadcast gets it. */
    void deliver(Intent intent) throws Exception {
        // The first manifest receiver matching the intent is created by reflection and called
        // right away on this thread, so its effects are visible as soon as deliver() returns.
        String receiver = activity.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(activity.getApplicationContext(), intent);
    }

    @Test
    public void remoteNotificationConfigSendAndAReceivedPush() throws Exception {
        // Initialising registers with the push service, as C2DM takes it.
        SdkSetup.until(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        // The REGISTER service start is popped from the queue, so a later peek would not see it
        // again.
        Intent register = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertTrue(register.getStringExtra("sender").length() > 0);
        // The service answers with a registration broadcast.
        String pkg = activity.getPackageName();
        // The category and the package are both this app, so the query at deliver() resolves to
        // the app's own receiver.
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(pkg).setPackage(pkg)
                .putExtra("registration_id", "reg-1"));
        assertEquals("reg-1", C2DMBaseReceiver.getStoredRegistrationId());

        // Notifications are enabled by default, and the value read back changes after
        // setRemoteNotificationsEnabled(false).
        assertEquals("onSuccess true", call(() -> RemoteNotification.getRemoteNotificationsEnabled(on(RemoteNotification$OnGetRemoteNotificationsEnabledComplete.class))));
        assertEquals("onSuccess", call(() -> RemoteNotification.setRemoteNotificationsEnabled(false, on(RemoteNotification$OnSetRemoteNotificationsEnabledComplete.class))));
        assertEquals("onSuccess false", call(() -> RemoteNotification.getRemoteNotificationsEnabled(on(RemoteNotification$OnGetRemoteNotificationsEnabledComplete.class))));
        RemoteNotificationPayload payload = new RemoteNotificationPayload("Your turn");
        payload.getExtras().put("match", "7");
        // The returned "1" is the id the server gave this first notification.
        assertEquals("onSuccess 1", call(() -> RemoteNotification.send("2", payload, on(RemoteNotification$OnSendComplete.class))));
        // An empty message is rejected with E10004.
        assertEquals("onError E10004", call(() -> RemoteNotification.send("2", new RemoteNotificationPayload(""), on(RemoteNotification$OnSendComplete.class))));

        // The push service delivers what was sent: to the listener while the game has an activity...
        JSONObject sent = server.notifications.get(0).getJSONObject("payload");
        // The push is rebuilt from the payload the server recorded for the first send, with extras
        // passed on as a JSON string.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).setPackage(pkg)
                .putExtra("message", sent.getString("message")).putExtra("extras", sent.getJSONObject("extras").toString());
        // This listener writes to got without the lock; it runs synchronously inside deliver(), on
        // the test thread.
        RemoteNotification.setListener((context, data) -> got.add(str(RemoteNotification.extractPayloadFromIntent(data).getExtras())
                + " " + RemoteNotification.extractPayloadFromIntent(data).getMessage()));
        deliver(push);
        assertEquals("[{match=7} Your turn]", got.toString());
        got.clear();
        // ...and as a notification in a process that has none yet.
        ActivityStorage.initialize();
        deliver(push);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your turn", String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));
        // The listener was not called on this path.
        assertTrue(got.isEmpty());
    }

    @Test
    public void errorsReachTheListenerMapped() throws Exception {
        // A user without an id counts as not found.
        server.people.put("8", new JSONObject().put("nickname", "nobody"));
        // A record stored without an id is answered with E404 rather than reaching onSuccess.
        assertEquals("onError E404", call(() -> People.getUser("8", null, on(People$OnGetUserComplete.class))));
        // No server: each hook family reports the network as unavailable.
        server.close();
        // With the server closed, each API family reports E10002.
        assertEquals("onError E10002", call(() -> People.getCurrentUser(null, on(People$OnGetUserComplete.class))));
        assertEquals("onError E10002", call(() -> Appdata.getEntries(ids("a"), on(Appdata$OnGetEntriesComplete.class))));
        assertEquals("onError E10002", call(() -> Textdata.deleteEntry("memo", "1", on(Textdata.OnUpdateEntryComplete.class))));
        // A fresh server gives tearDown something to close.
        server = new PlatformServer();
    }
}
