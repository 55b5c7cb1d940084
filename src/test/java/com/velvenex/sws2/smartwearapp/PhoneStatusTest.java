/*
 * Starts PhoneActivity with various stored watch values and checks its status rows, the not-ready
 * overlay, the first-run welcome and changelog dialogs, the on/off switches with the posted status
 * notification, pull-to-refresh and the settings dialog. Each test stores preferences through
 * Screens.store before or between starts, because the rows are filled from those preferences when
 * the screen starts or is told to update. notification reads the text of the first notification
 * Robolectric recorded, or null when none is posted. pull drives a touch drag through the refresh
 * layout and ends its animation by reflection.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.velvenex.sws2.link.dialogs.SettingsDialog;
import com.velvenex.sws2.link.dialogs.WelcomeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;

/** PhoneActivity's status screen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStatusTest {

    private static boolean showsWelcome(PhoneActivity phone) {
        return phone.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WelcomeDialog);
    }

    @Test
    public void welcomeShowsOnceAndTheChangeLogOncePerVersion() {
        PhoneActivity first = start(PhoneActivity.class, null);
        // The first start shows WelcomeDialog plus an AlertDialog whose message is the changelog
        // string, and records 1.0 under lastver2.
        assertTrue(showsWelcome(first));
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.stream().anyMatch(d -> d instanceof AlertDialog
                && app().getString(R.string.changelog).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertEquals("1.0", AppPrefs.getString("lastver2", ""));

        // On a second start, lastver2 already matches, so neither dialog appears and the count of
        // shown dialogs is unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        PhoneActivity second = start(PhoneActivity.class, null);
        assertFalse(showsWelcome(second));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notReadyOverlayStaysUntilTheFirstWatchStateThenAnUpdateRedraws() {
        PhoneActivity phone = start(PhoneActivity.class, null);
        // The overlay stays visible until a first watch state arrives; refreshing is switched on
        // so the update can be seen to stop it.
        assertEquals(View.VISIBLE, phone.notReadyLayout.getVisibility());
        phone.refreshLayout.setRefreshing(true);

        // updatewearstatus rereads the stored state: with FirstWatchStateReceived set, the overlay
        // goes, the steps row shows 99 and refreshing stops.
        store("FirstWatchStateReceived", true, "WatchSteps", 99);
        command("PhoneActivity", "Message", "updatewearstatus");
        assertEquals(View.GONE, phone.notReadyLayout.getVisibility());
        assertEquals("99", text(phone, R.id.stepstext));
        assertFalse(phone.refreshLayout.isRefreshing());

        // A later start reads FirstWatchStateReceived and hides the overlay at once.
        assertEquals(View.GONE, start(PhoneActivity.class, null).notReadyLayout.getVisibility());
    }

    @Test
    public void rowsShowTheStoredWatchState() {
        // Worked values: battery 64 shows 64%, brightness 255 shows 100%, 59 minutes left shows
        // 0:59 h, and ring 0.333 shows 33%.
        store("isWatchConnected", true, "WatchBatterylevel", 64, "WatchBrightness", 255, "WatchTimeLeft", 59,
                "TheaterMode", true, "HeartRateSensor", 80, "HeartRateSensorOk", true, "WatchRinglevel", "0.333",
                "WatchMedialevel", "1.0", "WatchAlarmlevel", "0.0");
        PhoneActivity phone = start(PhoneActivity.class, null);
        assertEquals("64%", text(phone, R.id.batttext));
        assertEquals("100%", text(phone, R.id.luminositytext));
        assertEquals("0:59 h", text(phone, R.id.timelefttext));
        assertEquals("on", text(phone, R.id.theatertext));
        // With a working heart rate sensor the text is black (0xff000000); when off, it turns grey
        // (0xff555555).
        assertEquals(0xff000000, ((TextView) phone.findViewById(R.id.hearttext)).getCurrentTextColor());
        assertEquals("33%", text(phone, R.id.volringtext));
        assertEquals("100%", text(phone, R.id.volmediatext));
        assertEquals("0%", text(phone, R.id.volalarmtext));
        // connected is a round icon, not connected a square one
        ImageView connection = (ImageView) phone.findViewById(R.id.connectionimage);
        // The alpha of the pixel at (5,5) tells the two connection icons apart: it is transparent
        // in the round icon's corner and opaque in the square one.
        assertEquals(0, ((BitmapDrawable) connection.getDrawable()).getBitmap().getPixel(5, 5) >>> 24);

        // Time left -100 reads full on charger, a ring level of -100 hides the whole volumes
        // block, and with their switches off, heart and steps read off.
        store("isWatchConnected", false, "WatchTimeLeft", -100, "HeartRateSensorOk", false, "showheart", false,
                "showsteps", false, "WatchRinglevel", "-100");
        phone = start(PhoneActivity.class, null);
        assertNotEquals(0, ((BitmapDrawable) ((ImageView) phone.findViewById(R.id.connectionimage)).getDrawable()).getBitmap().getPixel(5, 5) >>> 24);
        assertEquals("full on charger", text(phone, R.id.timelefttext));
        assertEquals("off", text(phone, R.id.hearttext));
        assertEquals("off", text(phone, R.id.stepstext));
        assertEquals(0xff555555, ((TextView) phone.findViewById(R.id.hearttext)).getCurrentTextColor());
        assertEquals(View.GONE, phone.findViewById(R.id.volumes).getVisibility());

        // Time left -1 reads not ready.
        store("WatchTimeLeft", -1);
        assertEquals("not ready", text(start(PhoneActivity.class, null), R.id.timelefttext));
    }

    private static String notification() {
        List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first posted notification is read; null means none is posted, which is how
        // disabling is checked.
        return posted.isEmpty() ? null : posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void switchesStoreTheirRowAndRefreshTheNotification() {
        sendAtOnce();
        // Steps appear in the notification without showsteps stored, while the ring row appears
        // only after its switch is turned on; ring 0.5 shows as 50%.
        store("WatchSteps", 12, "WatchRinglevel", "0.5");
        PhoneActivity phone = start(PhoneActivity.class, null);
        phone.showVolRingSwitch.performClick();
        assertTrue(AppPrefs.getBoolean("showvolring", false));
        assertTrue(notification().contains("Steps 12"));
        assertTrue(notification().contains("Ring 50%"));

        // Turning steps off stores false and removes Steps from the notification text.
        phone.showStepsSwitch.performClick();
        assertFalse(AppPrefs.getBoolean("showsteps", true));
        assertFalse(notification().contains("Steps"));

        // enabledSwitch toggles the whole notification: the first click removes it, and the second
        // posts it again with the ring row still present.
        phone.enabledSwitch.performClick();
        assertNull(notification());
        phone.enabledSwitch.performClick();
        assertTrue(notification().contains("Ring 50%"));

        // The heart switch also sends its new value as a setpreference message, which is why idle
        // runs before lastSent is read.
        phone.showHeartSwitch.performClick();
        idle();
        assertEquals("setpreference$Boolean$showheart$false", lastSent());
        assertFalse(notification().contains("Heart"));
    }

    /** A drag down; Robolectric draws nothing, so the end of the spinner's animation is called here. */
    private static void pull(MaterialRefreshLayout layout) throws Exception {
        // The touch goes down at y 10, moves in 20 px steps to 800, then lifts, with event times
        // offset from a single start time.
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, 100, 800, 0));
        // View.onAnimationEnd is protected, so setAccessible is needed before calling it on the
        // layout's second child.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(layout.getChildAt(1));
        idle();
    }

    @Test
    public void pullToRefreshAsksForASyncWhileTheWatchIsConnected() throws Exception {
        // While the watch is connected, a pull sends requestsync and the spinner is stopped
        // afterwards.
        sendAtOnce();
        store("isWatchConnected", true);
        PhoneActivity phone = start(PhoneActivity.class, null);
        pull(phone.refreshLayout);
        assertEquals("requestsync", lastSent());
        assertFalse(phone.refreshLayout.isRefreshing());

        // Disconnected and with lastsentmessage cleared, a pull sends nothing but still stops
        // refreshing.
        store("isWatchConnected", false, "FirstWatchStateReceived", true, "lastsentmessage", "");
        pull(phone.refreshLayout);
        assertEquals("", lastSent());
        assertFalse(phone.refreshLayout.isRefreshing());
    }

    @Test
    public void settingsOkRedrawsTheScreen() {
        PhoneActivity phone = start(PhoneActivity.class, null);
        phone.findViewById(R.id.settings).performClick();
        idle();
        SettingsDialog settings = (SettingsDialog) phone.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsDialog).findFirst().get();
        // The brightness is changed while the dialog is open, so the 20% row (51/255) shows that
        // OK redrew the screen from the stored preferences.
        store("WatchBrightness", 51);
        ((AlertDialog) settings.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20%", text(phone, R.id.luminositytext));
    }
}
