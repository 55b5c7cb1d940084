/*
 * Opens the brightness and ring or media volume dialogs by clicking their icons on a started
 * screen. It checks the percentage text and seek bar position each dialog shows from the stored
 * preference, and that a simulated drag writes the new level back and sends it as a message. open
 * finds the newest fragment of the requested dialog type, and drag feeds a progress change
 * straight to the seek bar's listener. Both idle the main looper so posted work has run before the
 * asserts. Each test calls sendAtOnce first so lastSent can read the message a drag produces.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvenex.sws2.link.dialog.BrightnessDialog;
import com.velvenex.sws2.link.dialog.MediaVolumeDialog;
import com.velvenex.sws2.link.dialog.RingVolumeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The brightness and volume dialogs, opened from their icons. */
@RunWith(RobolectricTestRunner.class)
public class LevelDialogsTest {

    /** Clicks the icon and returns the dialog's view; it opens without a title. */
    private static View open(Activity screen, int icon, Class<? extends DialogFragment> type) {
        screen.findViewById(icon).performClick();
        idle();
        // reduce keeps the last match, so the most recently added dialog of this type is returned;
        // get() throws and fails the test if the click opened none.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().getFragments().stream()
                .filter(type::isInstance).reduce((first, last) -> last).get();
        assertTrue(dialog.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        return dialog.getView();
    }

    private static void drag(View dialog, int progress) {
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        // The registered listener is called directly with fromUser set to true, as a user drag
        // would report it, then the looper is idled so the dialog's reaction has run.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        idle();
    }

    @Test
    public void brightnessShowsTheStoredLevelInPercentAndStoresADrag() {
        // Messages run synchronously from here on, so lastSent reflects the drag below.
        sendAtOnce();
        View dialog = open(start(WearActivity.class, null), R.id.luminosity, BrightnessDialog.class);
        // With nothing stored, the dialog shows 100%, and the -1 read back shows that opening it
        // writes no default.
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.tonlevel)).getText().toString());
        assertEquals(-1, AppPrefs.getInt("WatchBrightness", -1));

        // 128 shows as 50% and 64 as 25%, consistent with a level out of 255 (128/255 ≈ 50.2%),
        // while the seek bar holds the raw value, not the percent.
        store("WatchBrightness", 128);
        // This time the dialog is opened from PhoneActivity, so both screens are shown to host the
        // same dialog.
        dialog = open(start(PhoneActivity.class, null), R.id.luminosity, BrightnessDialog.class);
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tonlevel)).getText().toString());
        assertEquals(128, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        drag(dialog, 64);
        assertEquals(64, AppPrefs.getInt("WatchBrightness", 0));
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.tonlevel)).getText().toString());
        // The message is the command name and the raw value joined by $.
        assertEquals("setbrightness$64", lastSent());
    }

    @Test
    public void ringVolumeShowsTheStoredFractionInPercentAndStoresADrag() {
        sendAtOnce();
        // The ring level is stored as a fraction in a string, unlike brightness, which is an int.
        store("WatchRinglevel", "0.75");
        PhoneActivity phone = start(PhoneActivity.class, null);
        // No media level is stored, so both the row and the media dialog show 0%, whereas empty
        // brightness shows 100%.
        assertEquals("0%", text(phone, R.id.volmediatext));
        assertEquals("0%", ((TextView) open(phone, R.id.volmedia, MediaVolumeDialog.class).findViewById(R.id.tonlevel)).getText().toString());
        View dialog = open(phone, R.id.volring, RingVolumeDialog.class);
        assertEquals("Ring volume", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("75%", ((TextView) dialog.findViewById(R.id.tonlevel)).getText().toString());
        // The seek bar works in whole percent, so 0.75 becomes progress 75.
        assertEquals(75, ((SeekBar) dialog.findViewById(R.id.seekBar)).getProgress());
        // Only opening the dialog leaves the stored string untouched.
        assertEquals("0.75", AppPrefs.getString("WatchRinglevel", ""));
        drag(dialog, 40);
        // A drag to 40 is stored back as the fraction 0.4.
        assertEquals("0.4", AppPrefs.getString("WatchRinglevel", ""));
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.tonlevel)).getText().toString());
        assertEquals("setringlevel$0.4", lastSent());
        // A second drag to 53, then a fresh screen, shows that the value was saved and not only
        // kept in the open dialog.
        drag(dialog, 53);
        dialog = open(start(PhoneActivity.class, null), R.id.volring, RingVolumeDialog.class);
        assertEquals("53%", ((TextView) dialog.findViewById(R.id.tonlevel)).getText().toString());
    }
}
