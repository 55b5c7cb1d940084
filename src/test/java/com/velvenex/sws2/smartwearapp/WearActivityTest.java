/*
 * Robolectric tests that start WearActivity, or drive its lifecycle, and send it commands through
 * the Screens helpers. Most commands carry a "Message" extra. Each test then checks the views,
 * AppPrefs values, started services and activities, wake locks or compass listeners. Preferences
 * are seeded with store before start, so the screen reads them as it comes up.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvenex.sws2.link.Receivers.SendMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.Collections;

/** The watch screen and its commands (local broadcasts to "WearActivity"). */
@RunWith(RobolectricTestRunner.class)
public class WearActivityTest {

    @Test
    public void startsTheServiceOnceAndShowsTheRows() {
        // Seeded values map to the assertions below. -100 shows "full on charger", showsteps false
        // shows "off", and a working heart sensor gives black heart text.
        store("WatchTimeLeft", -100, "showsteps", false, "HeartRateSensorOk", true);
        WearActivity wear = start(WearActivity.class, null);
        // ActivityManager reports no running services yet, so starting the screen must start
        // SendMessageService.
        assertEquals(SendMessageService.class.getName(), shadowOf(MyApp.instance).getNextStartedService().getComponent().getClassName());
        assertEquals("full on charger", text(wear, R.id.timelefttext));
        assertEquals("off", text(wear, R.id.stepstext));
        assertEquals(0xff000000, ((TextView) wear.findViewById(R.id.hearttext)).getCurrentTextColor());

        // Reporting SendMessageService as running means the second start must not queue another
        // start. The first start was already taken off the queue at the earlier check.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), SendMessageService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // A time left of -1 shows "not ready" instead, and a failed heart sensor greys the heart
        // text to 0xff555555.
        store("WatchTimeLeft", -1, "HeartRateSensorOk", false);
        wear = start(WearActivity.class, null);
        assertNull(shadowOf(MyApp.instance).getNextStartedService());
        assertEquals("not ready", text(wear, R.id.timelefttext));
        assertEquals(0xff555555, ((TextView) wear.findViewById(R.id.hearttext)).getCurrentTextColor());
    }

    @Test
    public void iconAndServiceCommands() {
        WearActivity wear = start(WearActivity.class, null);
        // A command with no extras and the setrecentapps message must both pass without setting
        // the status icon.
        command("WearActivity");
        command("WearActivity", "Message", "setrecentapps");
        assertNull(((ImageView) wear.findViewById(R.id.statusicon)).getDrawable());
        command("WearActivity", "Message", "updateIcone");
        assertNotNull(((ImageView) wear.findViewById(R.id.statusicon)).getDrawable());
        assertNull(((ImageView) wear.findViewById(R.id.aloudicon)).getDrawable());
        command("WearActivity", "Message", "setAloudIcone");
        assertNotNull(((ImageView) wear.findViewById(R.id.aloudicon)).getDrawable());
        // startservices opens LaunchServicesActivity while this screen stays open.
        command("WearActivity", "Message", "startservices");
        assertEquals(LaunchServicesActivity.class.getName(), shadowOf(MyApp.instance).getNextStartedActivity().getComponent().getClassName());
        assertFalse(wear.isFinishing());
    }

    @Test
    public void exitGoesBackWithTheHotZoneSlideAndStayOnHoldsTheScreen() {
        // Hot zone "3" makes exit use the up_slide_in enter transition.
        store("hotzonepref", "3");
        WearActivity wear = start(WearActivity.class, null);
        command("WearActivity", "Message", "exit");
        assertFalse(AppPrefs.getBoolean("wearactivityshown", true));
        assertTrue(AppPrefs.getBoolean("mustexit", false));
        assertTrue(shadowOf(wear).isTaskMovedToBack());
        assertEquals(R.anim.up_slide_in, shadowOf(wear).getPendingTransitionEnterAnimationResourceId());

        // mustexit is reset so the later check proves STAYONOFFONCE sets it again. Hot zone "2"
        // selects the left_slide_out exit transition checked at the end.
        store("hotzonepref", "2", "mustexit", false);
        command("WearActivity", "Message", "STAYON");
        // The first lock is kept so the check after STAYONOFF shows a second STAYON does not leave
        // the earlier lock held. One off must release both.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        command("WearActivity", "Message", "STAYON");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        command("WearActivity", "Message", "STAYONOFF");
        assertFalse(first.isHeld() || ShadowPowerManager.getLatestWakeLock().isHeld());
        // A second STAYONOFF with no lock held must not fail before the cycle is run again.
        command("WearActivity", "Message", "STAYONOFF");
        command("WearActivity", "Message", "STAYON");
        // STAYONOFFONCE releases the lock. The checks after it show it also flags mustexit and
        // sets the hot-zone exit slide.
        command("WearActivity", "Message", "STAYONOFFONCE");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(AppPrefs.getBoolean("mustexit", false));
        assertEquals(R.anim.left_slide_out, shadowOf(wear).getPendingTransitionExitAnimationResourceId());

        // Unlike exit, which only moves the task back, exit2 finishes the activity.
        command("WearActivity", "Message", "exit2");
        assertTrue(wear.isFinishing());
    }

    @Test
    public void theCompassStoresItsHeadingWhileOn() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric offers no sensors by default, so an orientation sensor is added for GPSON to
        // register with.
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        ActivityController<WearActivity> screen = Robolectric.buildActivity(WearActivity.class).setup();
        WearActivity wear = screen.get();
        command("WearActivity", "Message", "GPSON");
        assertTrue(shadowOf(sensors).hasListener(wear, compass));
        // A heading of 123.7 is stored as 123, truncated rather than rounded.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {123.7f, 0, 0}).build());
        assertEquals(123, AppPrefs.getInt("compassvalue", 0));
        command("WearActivity", "Message", "GPSOFF");
        assertFalse(shadowOf(sensors).hasListener(wear));

        // The screen is destroyed while the compass and the wake lock are both active. Teardown
        // must unregister the listener and release the lock.
        command("WearActivity", "Message", "GPSON");
        command("WearActivity", "Message", "STAYON");
        screen.pause().stop().destroy();
        assertFalse(shadowOf(sensors).hasListener(wear));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void shownOnlyBetweenResumeAndPause() {
        // setup runs create, start and resume, so the shown flag must already be true.
        ActivityController<WearActivity> wear = Robolectric.buildActivity(WearActivity.class).setup();
        assertTrue(AppPrefs.getBoolean("wearactivityshown", false));
        wear.pause();
        assertFalse(AppPrefs.getBoolean("wearactivityshown", true));
        wear.resume();
        assertTrue(AppPrefs.getBoolean("wearactivityshown", false));
        wear.pause().stop().destroy();
        // After destroy, a STAYON command must not create any wake lock.
        command("WearActivity", "Message", "STAYON");
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
