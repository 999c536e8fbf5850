/*
 * Stand-in for the outside dorlatro SDK (not in the tree), with only the calls the game's engine
 * makes. It sends nothing anywhere: it keeps its settings and records what the game hands it, in
 * order, so a run can see each call arrive.
 */
package it.dorlatro.sdk;

import android.app.Activity;

import it.dorlatro.sdk.activity.ActivityHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Dorlatro {

    public static final Map<String, String> configuration = new HashMap<String, String>();
    public static boolean debugMode = false;
    public static final List<String> received = new ArrayList<String>();

    private Dorlatro() {
    }

    /** Starts the SDK on the game's activity, which it keeps as its current one. */
    public static void start(Activity activity, int action, String dir) {
        ActivityHolder.activity = activity;
        received.add("start " + action + " " + dir);
    }

    public static void sendEvent(int action) {
        received.add("event " + action);
    }

    public static void sendPayment(String token, float price, String sign, int count) {
        received.add("payment " + token + " " + price + " " + sign + " " + count);
    }

    public static void setConfigure(String key, String value) {
        configuration.put(key, value);
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
