/*
 * Runs the game's launcher and its engine bridge under Robolectric. The tests check how the
 * engine's views follow the activity lifecycle, and that the boot broadcast sets up the SDK config
 * and starts KineticBootCompletedService. They also follow a reserved notification from the native
 * interface's call, through the alarm it books and the service that posts it, to its cancel.
 * Intents are read back from the shadows of the alarm manager, the application and the
 * notification manager.
 */
package jp.obdelor.a12016008;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import jp.co.talrovo.kineticlib.KineticBootCompletedService;
import jp.co.talrovo.kineticlib.KineticEngine;
import jp.co.talrovo.kineticlib.KineticJavaInterface;
import jp.co.talrovo.kineticlib.KineticNotificationService;
import jp.co.talrovo.kineticlib.SdkConfig;
import jp.obdelor.a12016008.lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void launcherRunsTheEngineThroughEachLifecycleStep() {
        // Only created and started, not resumed, so the overlay must not be attached yet.
        ActivityController<ABOWLaunchActivity> run = Robolectric.buildActivity(ABOWLaunchActivity.class).create().start();
        ABOWLaunchActivity activity = run.get();
        KineticEngine engine = activity.bridge.kinetic;
        assertNotNull(engine.nativeInterface);
        // The engine's root layout is the first child of the content view.
        assertSame(engine.rootLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(0, engine.rootLayout.getChildCount());

        run.resume();
        assertTrue(engine.isResumed);
        // Resuming attaches the overlay as the root layout's first child.
        assertSame(engine.overlayView, engine.rootLayout.getChildAt(0));
        run.pause();
        assertFalse(engine.isResumed);
        run.stop().destroy();
        // Destroying drops the bridge's engine and releases the overlay view.
        assertNull(activity.bridge.kinetic);
        assertNull(engine.overlayView);
        // a native call that failed would have been reported as a toast
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bootBroadcastSetsUpTheGameAndRunsTheEngineHeadless() throws Exception {
        // Both statics are cleared first, so the values checked below must come from the receiver.
        SdkConfig.ENGINE_CONFIG_KEY = null;
        SdkConfig.DEFAULT_LAUNCH_CLASS_NAME = null;
        Application app = RuntimeEnvironment.getApplication();
        // as the system does: the manifest's receiver for the broadcast gets it
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Finds the receiver the manifest declares for this action, as the system would deliver
        // it.
        String receiver = app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, boot);
        assertEquals("Key", SdkConfig.ENGINE_CONFIG_KEY);
        // without an activity, notifications are booked with the game's default icon and launcher
        new KineticEngine(app, null).showNotification("Stamina", "Full again", 1L);
        // The saved intent of the next alarm's PendingIntent carries what was booked.
        Intent booked = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(R.drawable.icon, booked.getIntExtra(SdkConfig.ICON_RESOURCE_ID_KEY, 0));
        assertEquals(ABOWLaunchActivity.class.getName(), booked.getStringExtra(SdkConfig.LAUNCH_CLASS_NAME_KEY));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KineticBootCompletedService.class.getName(), started.getComponent().getClassName());
        KineticBootCompletedService service = Robolectric.buildService(KineticBootCompletedService.class, started)
                .create().startCommand(0, 1).get();
        // The boot service stops itself after handling one start command.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void reservedNotificationFiresOpensTheLauncherAndIsCancelled() throws Exception {
        ABOWLaunchActivity activity = Robolectric.buildActivity(ABOWLaunchActivity.class).setup().get();
        KineticJavaInterface java = activity.bridge.kinetic.nativeInterface.m_java_interface;
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The time is given in seconds; the alarm below fires at that value times 1000, i.e.
        // 1700000000000 ms.
        java.reserve_notification("Stamina", "Full again", 1700000000L);
        // Lets any work posted to the main looper run before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(1700000000000L, alarm.getTriggerAtMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Delivers the alarm's intent to the notification service, as the alarm firing would.
        Robolectric.buildService(KineticNotificationService.class, fired).create().startCommand(0, 1);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(472387);
        assertEquals("Stamina", shadowOf(shown).getContentTitle());
        assertEquals("Full again", shadowOf(shown).getContentText());
        // Tapping the notification opens the launcher activity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ABOWLaunchActivity.class.getName(), opens.getComponent().getClassName());

        java.cancel_notification();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling removes the booked alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
