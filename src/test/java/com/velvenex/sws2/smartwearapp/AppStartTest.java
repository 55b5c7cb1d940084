/*
 * A Robolectric test that stores a fixed watch state in the preferences, then starts the launcher
 * activity, WearActivity and ShowBigPicActivity in turn. For each one it prints the texts on
 * screen and asserts that the values derived from the stored state appear.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The app's start: each screen as the app opens it, printing what it shows (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsEachScreenWithTheStoredWatchState() throws Exception {
        // The expected texts follow from these values: brightness 128 gives 50%, 125 minutes gives
        // 2 h and 5 min, so "2:05 h", and the levels "0.75" and "0.25" give 75% and 25%.
        store("WatchBatterylevel", 80, "WatchBrightness", 128, "WatchTimeLeft", 125, "WatchSteps", 4321,
                "HeartRateSensor", 72, "WatchRinglevel", "0.75", "WatchMedialevel", "0.5", "WatchAlarmlevel", "0.25");

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Takes the launcher activity from the manifest's launch intent rather than naming a
        // class.
        Activity phone = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        String phoneRows = texts(phone.getWindow().getDecorView());
        System.out.println("PhoneActivity" + phoneRows);
        for (String shown : new String[] {"80%", "50%", "2:05 h", "4321", "72", "75%", "25%"}) {
            // The separators on both sides make each value match only as a whole entry, so "50%"
            // does not match inside "150%".
            assertTrue(shown, phoneRows.contains(" | " + shown + " |"));
        }

        WearActivity wear = start(WearActivity.class, null);
        String wearRows = texts(wear.getWindow().getDecorView());
        System.out.println("WearActivity" + wearRows);
        // Checks that these four entries appear next to each other, in this order.
        assertTrue(wearRows.contains(" | 50% | 2:05 h | 4321 | 72"));

        // The path is relative to the working directory, so the test must run from the module
        // directory.
        String picture = new File("src/main/res/drawable/status.png").getAbsolutePath();
        ShowBigPicActivity big = start(ShowBigPicActivity.class, new Intent(app(), ShowBigPicActivity.class).putExtra("picref", picture));
        BitmapDrawable shown = (BitmapDrawable) big.gestureImage.getDrawable();
        System.out.println("ShowBigPicActivity | " + picture + " | " + shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight());
        // Checks that the picture was decoded from the file at 48 px wide and that the activity
        // stayed open.
        assertEquals(48, shown.getBitmap().getWidth());
        assertFalse(big.isFinishing());
    }
}
