/*
 * On start, the application stores itself in instance, hands AppPrefs the application context and
 * stores its versionName under "Version". updateNotification builds one ongoing, low-importance
 * notification from the watch state in the preferences. A row is added only when its show switch
 * is on: volume rows default to off, the others to on. The rows are joined with ", ", and
 * reposting under the same id replaces the earlier notification. The static methods read instance,
 * so they depend on onCreate having run.
 */
package com.velvenex.sws2.smartwearapp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up AppPrefs, stores the app's version under "Version", and keeps the one
 * status notification that lists the watch rows whose show-switch is on.
 */
public class MyApp extends Application {

    private static final String CHANNEL = "status";

    private static final int NOTIFICATION_ID = 1;

    /**
     * Set in onCreate; the static methods use it for strings and system services.
     */
    static MyApp instance;

    static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before anything below uses AppPrefs, since the no-context helpers need the stored
        // context.
        AppPrefs.init(this);
        try {
            AppPrefs.setString(this, "Version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, and any "Version" already stored keeps its old
            // value.
            AppPrefs.log(this, "MyApp", "Version", e.toString());
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static BatteryInfo getBatteryInfo() {
        return new BatteryInfo();
    }

    public static void updateNotification() {
        // The master switch defaults to on; turning it off removes the notification instead of
        // updating it.
        if (!AppPrefs.getBoolean("notifinfoenabledswitch", true)) {
            hideNotification();
            return;
        }
        List<String> rows = new ArrayList<String>();
        if (AppPrefs.getBoolean("showconnection", true)) {
            rows.add(instance.getString(AppPrefs.getBoolean("isWatchConnected", false) ? R.string.connected : R.string.disconnected));
        }
        if (AppPrefs.getBoolean("showbatt", true)) {
            rows.add(instance.getString(R.string.notif_battery) + " " + AppPrefs.createIcon("batterylevel", "#000000").getText(instance));
        }
        if (AppPrefs.getBoolean("showbrightness", true)) {
            // Brightness 0 to 255 is shown as a truncated percent: 128 gives 128 / 255 × 100 =
            // 50.19, shown as 50%; the default 255 gives 100%.
            rows.add(instance.getString(R.string.watchbrightness) + " " + (int) (((float) AppPrefs.getInt("WatchBrightness", 255) / 255) * 100) + "%");
        }
        if (AppPrefs.getBoolean("showtimeleft", true)) {
            String timeLeft = getBatteryInfo().getTimeLeft();
            // The charging marker -100 wins first. Otherwise an empty time, meaning negative
            // minutes, shows not ready; for example, 125 minutes shows "2:05" followed by the
            // unit.
            String text = AppPrefs.getBatteryTimeLeft() == -100 ? instance.getString(R.string.fulloncharger)
                    : timeLeft.equals("") ? instance.getString(R.string.notready) : timeLeft + " " + getBatteryInfo().getTimeLeftSuffix();
            rows.add(instance.getString(R.string.notif_timeleft) + " " + text);
        }
        if (AppPrefs.getBoolean("showtheater", true)) {
            rows.add(instance.getString(R.string.notif_theater) + " " + instance.getString(AppPrefs.getBoolean("TheaterMode", false) ? R.string.onon : R.string.offoff));
        }
        if (AppPrefs.getBoolean("showsteps", true)) {
            rows.add(instance.getString(R.string.notif_steps) + " " + AppPrefs.getSteps());
        }
        if (AppPrefs.getBoolean("showheart", true)) {
            rows.add(instance.getString(R.string.notif_heart) + " " + AppPrefs.getInt("HeartRateSensor", 0));
        }
        addVolume(rows, "showvolring", R.string.notif_ring, "WatchRinglevel");
        addVolume(rows, "showvolmedia", R.string.notif_media, "WatchMedialevel");
        addVolume(rows, "showvolalarm", R.string.notif_alarm, "WatchAlarmlevel");

        NotificationManager manager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an existing id does not duplicate it, so repeating this on every
        // update is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, instance.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // Using the same id replaces the previous notification, and setOngoing(true) keeps the
        // user from swiping it away.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(instance, CHANNEL)
                .setSmallIcon(R.drawable.status)
                .setContentTitle(instance.getString(R.string.app_name))
                .setContentText(TextUtils.join(", ", rows))
                .setOngoing(true)
                .build());
    }

    /** A volume row, while the watch has sent its levels (stored as fractions, "-100" before). */
    private static void addVolume(List<String> rows, String showKey, int label, String levelKey) {
        // The levels are stored as strings; the default "-100" marks a level the watch has not
        // sent yet.
        String level = AppPrefs.getValue(levelKey, "-100");
        if (AppPrefs.getBoolean(showKey, false) && !level.equals("-100")) {
            // For example, "0.75" gives 75%. Levels written by setWatchLevel are rounded up so
            // that this truncation gives back the percent that was set.
            rows.add(instance.getString(label) + " " + (int) (Float.parseFloat(level) * 100) + "%");
        }
    }

    public static void hideNotification() {
        ((NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /** The watch battery's time left, from AppPrefs.getBatteryTimeLeft() in minutes. */
    public static class BatteryInfo {

        /** "" while there is no estimate, else hours:minutes. */
        public String getTimeLeft() {
            // For example, 125 minutes gives "2:05" and 5 minutes gives "0:05"; any negative
            // value, including -100 and the default -1, gives "".
            int minutes = AppPrefs.getBatteryTimeLeft();
            if (minutes < 0) {
                return "";
            }
            // %02d pads the minutes to two digits, so 5 becomes "05".
            return minutes / 60 + ":" + String.format("%02d", minutes % 60);
        }

        public String getTimeLeftSuffix() {
            return instance.getString(R.string.timeleftunit);
        }
    }
}
