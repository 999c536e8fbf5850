/*
 * Checks that the recent-apps list, read back through new store instances, keeps the most recent
 * app first, moves a repeated app to the front, and holds at most five apps.
 */
package com.ralnevan.android.utils.apptoappsso;

import static org.junit.Assert.assertEquals;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.jp.JPServerConfig;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentAppsStoreTest {
    @Test
    public void recentAppsAreKeptMostRecentFirstWithoutRepeatsAndCappedAtFive() {
        JPServerConfig config = new JPServerConfig();
        config.setServerMode(Ralnevan.ServerMode.SANDBOX);
        // A sandbox server config is set up front, before any store is used.
        ServerConfig.setInstance(config);

        // After these five additions the stored order is a, b, c, d, e.
        for (String app : new String[] {"e", "d", "c", "b", "a"}) {
            new RecentAppsStore().addRecentApp(app);
        }
        // Adding "c" again moves it to the front instead of adding a second copy.
        new RecentAppsStore().addRecentApp("c");
        assertEquals(Arrays.asList("c", "a", "b", "d", "e"), new RecentAppsStore().getRecentApps());
        // With five apps already stored, "f" goes in front and the oldest, "e", drops off.
        new RecentAppsStore().addRecentApp("f");
        assertEquals(Arrays.asList("f", "c", "a", "b", "d"), new RecentAppsStore().getRecentApps());
    }
}
