/*
 * Checks that text for the other device goes through PhoneActivity's send path once, is recorded
 * under lastsentmessage and is logged. It also checks that AppPrefs' helper senders store their
 * value and emit a single $-separated command, and that the watch screen's Send command behaves
 * the same way. toWatch raises the local broadcast with action 2 and an info extra that
 * PhoneActivity sends on. logged counts exact log lines under a tag, as captured by Robolectric's
 * ShadowLog.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velvenex.sws2.link.notifications.WatchNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Messages to the other device: PhoneActivity.sendMessage, AppPrefs' senders, WearActivity's "Send". */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static void toWatch(String info) {
        // LocalBroadcastManager delivers through the main looper, so idle is needed before
        // anything can be checked.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("PhoneActivity").putExtra("action", 2).putExtra("info", info));
        idle();
    }

    private static long logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void anInfoBroadcastIsSentOnceAndALongOneIsLoggedCut() {
        sendAtOnce();
        start(PhoneActivity.class, null);
        // A null info sends nothing, so lastsentmessage stays empty.
        toWatch(null);
        assertEquals("", lastSent());
        toWatch("hello");
        // The same text a second time is not sent again: sendMessage is logged once, and the
        // repeat is logged as sendMessage2: oldmessage.
        toWatch("hello");
        assertEquals("hello", lastSent());
        assertEquals(1, logged("PhoneActivity", "sendMessage: hello"));
        assertEquals(1, logged("PhoneActivity", "sendMessage2: oldmessage"));

        // A 600-character message is sent whole, but its log line carries only the first 499
        // characters.
        String longMessage = "x".repeat(600);
        toWatch(longMessage);
        assertEquals(longMessage, lastSent());
        assertEquals(1, logged("PhoneActivity", "sendMessage: " + "x".repeat(499)));
    }

    @Test
    public void eachSenderStoresWhatItChangesAndSendsOneMessage() {
        sendAtOnce();
        start(PhoneActivity.class, null);
        AppPrefs.setWatchBrightness(200);
        // Each sender is followed by idle so the broadcast it raises has been handled before the
        // checks.
        idle();
        assertEquals(200, AppPrefs.getInt("WatchBrightness", 0));
        assertEquals("setbrightness$200", lastSent());
        // Media level 5 is a percent and is stored and sent as the fraction 0.05.
        AppPrefs.setWatchMediaLevel(5);
        idle();
        assertEquals("0.05", AppPrefs.getString("WatchMedialevel", ""));
        assertEquals("setmedialevel$0.05", lastSent());
        AppPrefs.requestSync();
        idle();
        assertEquals("requestsync", lastSent());
        // sendPreference reads the stored value itself, so the value is stored first; the message
        // is type, key and value.
        store("showsteps", false);
        AppPrefs.sendPreference(app(), "Boolean", "showsteps");
        idle();
        assertEquals("setpreference$Boolean$showsteps$false", lastSent());
        // The notification fields are joined by $ in constructor order: 5L appears as 5, and the
        // empty field leaves $$.
        AppPrefs.sendNotification(new WatchNotification("k1", "app", "com.mail", "Hi", "text", "Ann", 5L, "", "c"));
        idle();
        assertEquals("notification$k1$app$com.mail$Hi$text$Ann$5$$c", lastSent());
    }

    private static void awaitLog(String message) throws InterruptedException {
        // Sleeps in 50 ms steps, up to 100 tries or about five seconds, until the line is logged,
        // then requires exactly one such line.
        for (int i = 0; i < 100 && logged("WearActivity", message) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(message, 1, logged("WearActivity", message));
    }

    @Test
    public void theWatchSendsTheDataOfASendCommand() throws Exception {
        sendAtOnce();
        // ping is already stored as the last message, so sending ping again counts as a repeat and
        // is logged as sendMessage2: oldmessage.
        store("lastsentmessage", "ping");
        start(WearActivity.class, null);
        command("WearActivity", "Message", "Send", "Data", "ping");
        awaitLog("sendMessage2: oldmessage");
        // A different text is sent and logged normally.
        command("WearActivity", "Message", "Send", "Data", "pong");
        awaitLog("sendMessage: pong");
        assertEquals("pong", lastSent());
    }
}
