/*
 * Static helpers that run over one application Context, which init stores. They cover reads and
 * writes of the default SharedPreferences, debug logging, drawable lookup and tinting, activity
 * and service checks, local broadcasts, and commands to the watch. Methods without a Context
 * parameter use the stored context, so they need init to have run first; methods with a ctx
 * parameter use the context they are given. Watch commands are built as "$"-separated text and
 * sent as a local broadcast with the action "PhoneActivity", extra action = 2 and the text in
 * "info".
 */
package com.velvenex.sws2.smartwearapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.velvenex.sws2.link.model.WearIcon;
import com.velvenex.sws2.link.notifications.WatchNotification;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The app's preferences (the default SharedPreferences), logging, icons, local broadcasts and the
 * text messages to the watch. MyApp gives it the application context in onCreate.
 */
public class AppPrefs {

    public static Boolean debugMode = false;

    /**
     * Holds the application context, which lives as long as the process, so keeping it in a static
     * field does not hold on to any Activity.
     */
    private static Context context;

    static void init(Context appContext) {
        context = appContext;
    }

    /**
     * Reports only whether init has run; the argument is not read.
     */
    public static boolean isInitialized(Context ctx) {
        return context != null;
    }

    private static SharedPreferences prefs(Context ctx) {
        // The framework caches SharedPreferences per file, so repeated calls return the same
        // object.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // preferences

    public static boolean getBoolean(String key, boolean defaultValue) {
        // Reads through the stored context, so this needs init to have run.
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        setStoredBoolean(context, key, value);
    }

    public static boolean getStoredBoolean(Context ctx, String key, boolean defaultValue) {
        return prefs(ctx).getBoolean(key, defaultValue);
    }

    public static boolean getSharedBoolean(Context ctx, String key, boolean defaultValue) {
        return getStoredBoolean(ctx, key, defaultValue);
    }

    public static void setStoredBoolean(Context ctx, String key, boolean value) {
        // apply() updates memory at once and writes to disk later, so a read right after this call
        // already sees the new value.
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return prefs(ctx).getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void setString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static int getStringAsInt(Context ctx, String key, String defaultValue) {
        // Parsing throws NumberFormatException when the stored text, or the default, is not an
        // integer; for example, "5" gives 5.
        return Integer.parseInt(getString(ctx, key, defaultValue));
    }

    public static void setMediaFile(Uri uri) {
        // Stores the Uri's string form.
        setString(context, "MediaFile", uri.toString());
    }

    public static boolean shouldSaveMessages(Context ctx) {
        return getStoredBoolean(ctx, "savemessages", false);
    }

    /** Appends the message, one a line, to the stored "savedmessages". */
    public static void saveMessage(Context ctx, String message) {
        // The whole log is a single string that grows with every message; for example, after "a"
        // and then "b" it holds "a\nb\n".
        setString(ctx, "savedmessages", getString(ctx, "savedmessages", "") + message + "\n");
    }

    public static boolean shouldCenterImage() {
        return getBoolean("centerimage", false);
    }

    // watch state, as the watch last sent it

    /** Minutes of battery left; -100 while full on the charger, below 0 with no estimate. */
    public static int getBatteryTimeLeft() {
        // The default of -1 means no estimate until the watch has sent one.
        return getInt("WatchTimeLeft", -1);
    }

    public static int getSteps() {
        return getInt("WatchSteps", 0);
    }

    public static String getConnectionIcon() {
        return getBoolean("isWatchConnected", false) ? "connected" : "disconnected";
    }

    public static String getBatteryIcon() {
        // Only the charging marker -100 picks the charging icon; -1 or any minute count picks the
        // plain one.
        return getBatteryTimeLeft() == -100 ? "batterycharging" : "battery";
    }

    // logging

    public static void log(Context ctx, String tag, String key, String value) {
        // Writes "key: value" to Logcat at debug level under the tag; ctx is not used.
        Log.d(tag, key + ": " + value);
    }

    public static void logWithContext(Context ctx, String tag, String key, Boolean value) {
        log(ctx, tag, key, String.valueOf(value));
    }

    public static void debug(String tag, String key, String value) {
        log(context, tag, key, value);
    }

    public static void debugValue(String tag, String key, int value) {
        log(context, tag, key, String.valueOf(value));
    }

    // icons and views

    /** The drawable of that name; a space in the name stands for "_". */
    public static Bitmap getIcon(String name) {
        // Looks up the drawable by name in this package; getIdentifier returns 0 when no drawable
        // has that name. For example, "battery charging" looks up "battery_charging".
        int id = context.getResources().getIdentifier(name.replace(' ', '_'), "drawable", context.getPackageName());
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    public static Bitmap getTintedIcon(String name, int color) {
        Bitmap icon = getIcon(name);
        // Draws into a new ARGB_8888 bitmap of the same size, so the original icon is left as it
        // was.
        Bitmap tinted = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each icon pixel's alpha and replaces its colour, so the icon's shape is
        // drawn in one flat colour; a half-transparent pixel becomes the colour at half alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(icon, 0, 0, paint);
        return tinted;
    }

    public static Bitmap getColoredBitmap(Context ctx, String name, int color) {
        // ctx is ignored; the icon is looked up through the stored context.
        return getTintedIcon(name, color);
    }

    public static Bitmap getStatusIcon(int color) {
        return getTintedIcon("status", color);
    }

    public static Bitmap getAloudIcon(int color) {
        return getTintedIcon("aloud", color);
    }

    public static WearIcon createIcon(String name, String color) {
        return new WearIcon(name, color);
    }

    /** The picture in that file, or null when it can't be read. */
    public static Bitmap loadBitmap(String path) {
        if (path == null) return null;
        // Try-with-resources closes the stream on every path. A missing file surfaces as an
        // IOException, and data that cannot be decoded makes decodeStream return null.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void setVisible(View view, boolean visible) {
        // GONE, not INVISIBLE, so a hidden view takes no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void toast(Context ctx, int text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    // activities, services and broadcasts

    /** Starts the activity from any context, with the extras given as key, value, key, value... */
    public static void startActivity(Context ctx, Class<?> activity, String... extras) {
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application,
        // start the activity.
        Intent intent = new Intent(ctx, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Takes the extras in pairs; a trailing key without a value is dropped. For example, ("a",
        // "1", "b") adds only a = "1".
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        ctx.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context ctx, Class<?> service) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches by fully qualified class name against each running service the system
            // reports.
            if (service.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getTimestamp() {
        // Milliseconds since the epoch, as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void sendBroadcast(Context ctx, String action, String key, String value) {
        sendBroadcastExtras(ctx, action, key, value);
    }

    /** A local broadcast with the extras given as key, value, key, value... and a fresh "id". */
    public static void sendBroadcastExtras(Context ctx, String action, String... extras) {
        // The random id makes every broadcast distinct, so receivers can tell two otherwise
        // identical broadcasts apart.
        Intent intent = new Intent(action).putExtra("id", UUID.randomUUID().toString());
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    // messages to the other device

    /** Builds and connects a client with the Wearable API and hands the connected nodes on. */
    public static GoogleApiClient connectWearable(Context ctx, ResultCallback<NodeApi.GetConnectedNodesResult> nodes) {
        GoogleApiClient client = new GoogleApiClient.Builder(ctx).addApi(Wearable.API).build();
        // connect() does not block, so the node query is queued on the client and its result
        // arrives later through the callback. The caller gets the client back and holds it from
        // here on.
        client.connect();
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(nodes);
        return client;
    }

    // "$"-separated text to the watch, sent by PhoneActivity.sendMessage

    private static void sendToWatch(String message) {
        Intent intent = new Intent("PhoneActivity").putExtra("action", 2).putExtra("info", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendPreference(Context ctx, String type, String key) {
        // Only the type "Boolean" reads a stored boolean; any other type sends the stored string,
        // or "" when it is absent. For example, a stored true under "x" sends
        // "setpreference$Boolean$x$true".
        String value = type.equals("Boolean") ? String.valueOf(getStoredBoolean(ctx, key, false)) : getString(ctx, key, "");
        sendToWatch("setpreference$" + type + "$" + key + "$" + value);
    }

    public static void requestSync() {
        sendToWatch("requestsync");
    }

    /** brightness: 0..255 */
    public static void setWatchBrightness(int brightness) {
        // Stored before sending, so the status notification's brightness row shows the new value.
        putInt(context, "WatchBrightness", brightness);
        sendToWatch("setbrightness$" + brightness);
    }

    public static void setWatchRingLevel(int percent) {
        setWatchLevel("WatchRinglevel", "setringlevel", percent);
    }

    public static void setWatchMediaLevel(int percent) {
        setWatchLevel("WatchMedialevel", "setmedialevel", percent);
    }

    public static void setWatchAlarmLevel(int percent) {
        setWatchLevel("WatchAlarmlevel", "setalarmlevel", percent);
    }

    /** Stores the level as a fraction ("0.75" for 75) that reads back, × 100 in float, as the same percent, and sends it. */
    private static void setWatchLevel(String key, String command, int percent) {
        float level = percent / 100f;
        // For example, 53 gives 0.53f, and 0.53f × 100f truncates to 52, which is below 53, so the
        // level moves up one float step. 75 gives 0.75f, which is exact, so it is left as it is.
        if ((int) (level * 100f) < percent) level = Math.nextUp(level); // 0.53f × 100f gives 52.999996
        // Float's string form has enough digits to parse back to the same float, so MyApp reads
        // the stored text as this exact level.
        String fraction = String.valueOf(level);
        setString(context, key, fraction);
        sendToWatch(command + "$" + fraction);
    }

    public static void sendNotification(WatchNotification notification) {
        // The watch receives "notification" followed by the notification's nine "$"-separated
        // values.
        sendToWatch("notification$" + notification.toMessage());
    }
}
