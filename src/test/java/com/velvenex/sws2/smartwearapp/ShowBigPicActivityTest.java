/*
 * Starts ShowBigPicActivity with a picref path and checks several behaviours: the picture is shown
 * centred, one-finger drags pan it, and two-finger spreads zoom its image matrix. It also checks
 * that a picture that fails to load shows a toast and closes, that the swipe tips step through and
 * stay away, and that a close command with an unseen id finishes the screen. touch builds
 * multi-pointer MotionEvents from x,y pairs, with pointer ids counting up from 0. matrix reads the
 * nine values of the gesture view's image matrix after each step.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.velvenex.sws2.link.dialogs.SwipeTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

/** ShowBigPicActivity, started with the "picref" of a picture file. */
@RunWith(RobolectricTestRunner.class)
public class ShowBigPicActivityTest {

    private static ShowBigPicActivity show(String picture) {
        return start(ShowBigPicActivity.class, new Intent(app(), ShowBigPicActivity.class).putExtra("picref", picture));
    }

    private static ShowBigPicActivity showPicture() {
        // The app's own status.png, read by a path relative to the module directory, serves as a
        // picture that loads.
        return show(new File("src/main/res/drawable/status.png").getAbsolutePath());
    }

    private static float[] matrix(ShowBigPicActivity big) {
        float[] values = new float[9];
        big.gestureImage.getImageMatrix().getValues(values);
        return values;
    }

    private static MotionEvent touch(int action, float... xy) {
        // There are two floats per pointer, so count is the number of pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, meta and button state are 0, precision is 1 on both axes, and
        // device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsThePictureCenteredAndItPansAndZooms() {
        // With centerimage set, the picture is placed 200 dp down, converted here to pixels by the
        // screen density.
        store("centerimage", true);
        ShowBigPicActivity big = showPicture();
        float density = app().getResources().getDisplayMetrics().density;
        assertEquals(200 * density, matrix(big)[Matrix.MTRANS_Y], 0.01);

        // A drag from (10,10) to (30,50) moves the image by exactly the finger delta: 20 across
        // and 40 down.
        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        assertEquals(20, matrix(big)[Matrix.MTRANS_X], 0.01);
        assertEquals(200 * density + 40, matrix(big)[Matrix.MTRANS_Y], 0.01);

        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
        // This is the second pointer going down; its index 1 is packed into the action bits above
        // ACTION_POINTER_INDEX_SHIFT.
        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300));
        // The fingers start 200 px apart and end 600 px apart, three times the span, and the scale
        // ends above 2.
        for (int spread = 50; spread <= 200; spread += 50) {
            big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - spread, 300, 300 + spread, 300));
        }
        assertTrue(matrix(big)[Matrix.MSCALE_X] > 2);
        float[] pinched = matrix(big);
        // With no index bits, ACTION_POINTER_UP lifts the pointer at index 0. The finger left at x
        // 500 then moves to 506, panning 6 in x and 0 in y, so there is no jump when the gesture
        // changes.
        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, -100, 300, 500, 300));
        big.gestureImage.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 506, 300));
        assertEquals(pinched[Matrix.MTRANS_X] + 6, matrix(big)[Matrix.MTRANS_X], 0.01);
        assertEquals(pinched[Matrix.MTRANS_Y], matrix(big)[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void aPictureThatCantBeLoadedToastsAndCloses() {
        // A path that does not load shows the toast error loading and finishes the screen; with no
        // picref at all, the screen also finishes.
        ShowBigPicActivity big = show("/no/such/picture.png");
        assertEquals("error loading", ShadowToast.getTextOfLatestToast());
        assertTrue(big.isFinishing());
        assertTrue(show(null).isFinishing());
    }

    private static List<SwipeTipDialog> tips(ShowBigPicActivity big) {
        return big.getFragmentManager().getFragments().stream().filter(f -> f instanceof SwipeTipDialog)
                .map(f -> (SwipeTipDialog) f).collect(Collectors.toList());
    }

    @Test
    public void swipingATipShowsTheNextAndASwipedTipStaysAway() {
        ShowBigPicActivity big = showPicture();
        // Only one tip is shown at a time; the first one asks for an up or down swipe.
        assertEquals(1, tips(big).size());
        View tip = tips(big).get(0).getView();
        assertEquals("Swipe up or down to zoom", ((android.widget.TextView) tip).getText().toString());
        // A downward swipe from y 50 to y 300 replaces the first tip with the next one rather than
        // adding a second.
        tip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        tip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 300));
        idle();
        assertEquals(1, tips(big).size());
        assertEquals("Swipe in any direction to move the picture", ((android.widget.TextView) tips(big).get(0).getView()).getText().toString());

        // A new activity shows no tip at all once a tip has been swiped.
        assertEquals(0, tips(showPicture()).size());
    }

    @Test
    public void closesOnACloseWithANewId() {
        ShowBigPicActivity big = showPicture();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app());
        // A close with no id, and a close reusing an id already seen with open, are both ignored,
        // so the screen keeps running.
        broadcasts.sendBroadcast(new Intent("ShowWebPageBigView").putExtra("Message", "close"));
        broadcasts.sendBroadcast(new Intent("ShowWebPageBigView").putExtra("Message", "open").putExtra("id", "5"));
        broadcasts.sendBroadcast(new Intent("ShowWebPageBigView").putExtra("Message", "close").putExtra("id", "5"));
        idle();
        assertFalse(big.isFinishing());
        // command supplies a fresh id, so this close finishes the screen.
        command("ShowWebPageBigView", "Message", "close");
        assertTrue(big.isFinishing());
        // After destroy the activity no longer reacts: a close sent afterwards leaves it not
        // finishing.
        ShowBigPicActivity destroyed = Robolectric.buildActivity(ShowBigPicActivity.class, big.getIntent()).setup().pause().stop().destroy().get();
        command("ShowWebPageBigView", "Message", "close");
        assertFalse(destroyed.isFinishing());
    }
}
