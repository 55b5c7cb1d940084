/*
 * Shows a tip text in a title-less dialog until the user swipes across it. A swipe stores the
 * boolean "swipetip" + key in AppPrefs, and show(manager, tag) checks that flag, so a swiped tip
 * is skipped from then on. The touch listener records where the finger went down. On lift, any
 * movement longer than the system touch slop counts as a swipe: the listener stores the flag,
 * dismisses the dialog, then calls the optional callback.
 */
package com.velvenex.sws2.link.dialogs;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.velvenex.sws2.smartwearapp.AppPrefs;

/**
 * A tip; a swipe on it dismisses it and calls the callback. A tip once swiped is not shown again.
 */
public class SwipeTipDialog extends DialogFragment {

    public interface SwipeCallback {
        void onSwipe();
    }

    private SwipeCallback callback;

    private String key;

    private int text;

    public static SwipeTipDialog newInstance(SwipeCallback callback, String key, int text) {
        // Builds through the two-argument factory. The callback stays null when that factory is
        // used alone, which onTouch checks.
        SwipeTipDialog dialog = newInstance(key, text);
        dialog.callback = callback;
        return dialog;
    }

    public static SwipeTipDialog newInstance(String key, int text) {
        SwipeTipDialog dialog = new SwipeTipDialog();
        dialog.key = key;
        dialog.text = text;
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A key never stored reads as false, so a new tip key shows its tip.
        if (!AppPrefs.getBoolean("swipetip" + key, false)) {
            super.show(manager, tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the dialog's content is set, which is why
        // this runs in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        TextView view = new TextView(getActivity());
        view.setText(text);
        view.setTextSize(20);
        // These padding values are raw pixels, not dp.
        view.setPadding(48, 96, 48, 96);
        // The touch slop comes in pixels already scaled for the screen density.
        final int minSwipe = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            float startX;
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.hypot(event.getX() - startX, event.getY() - startY) > minSwipe) {
                    // The swipe test uses the straight-line distance from down to up. For example,
                    // 30 px right and 40 px down gives 50 px, which is a swipe if the slop is
                    // below 50; a tap within the slop leaves the tip open.
                    AppPrefs.setBoolean("swipetip" + key, true);
                    dismiss();
                    if (callback != null) {
                        callback.onSwipe();
                    }
                }
                // Consumes every event, so the view receives the whole gesture, including the up
                // event.
                return true;
            }
        });
        return view;
    }
}
