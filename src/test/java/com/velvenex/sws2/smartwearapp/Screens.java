package com.velvenex.sws2.smartwearapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: start screens as the app does, send its commands, read what the screens show. */
final class Screens {

    private static Context testApp;

    /** The test's application. LocalBroadcastManager keeps one instance a process: a new test drops it. */
    static Context app() {
        if (testApp != RuntimeEnvironment.getApplication()) {
            testApp = RuntimeEnvironment.getApplication();
            try {
                Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return testApp;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        app();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Stores key, value, key, value...: Integer, Boolean or String values. */
    static void store(Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                AppPrefs.putInt(app(), key, (Integer) value);
            } else if (value instanceof Boolean) {
                AppPrefs.setBoolean(key, (Boolean) value);
            } else {
                AppPrefs.setString(app(), key, (String) value);
            }
        }
    }

    /** A local broadcast with a fresh id, as the app's parts send commands. */
    static void command(String action, String... extras) {
        AppPrefs.sendBroadcastExtras(app(), action, extras);
        idle();
    }

    /** PhoneActivity.sendMessage runs its AsyncTask at once, so lastsentmessage can be read. */
    static void sendAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static String lastSent() {
        return AppPrefs.getString("lastsentmessage", "");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views, " | "-separated. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 ? " | " + ((TextView) view).getText() : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
