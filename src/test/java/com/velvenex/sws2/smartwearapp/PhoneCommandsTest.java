/*
 * Drives PhoneActivity through the local broadcasts it receives under the action "PhoneActivity",
 * through its static clickIcon and updateBackground calls, and through its toolbar menu. It checks
 * which fragment, title, started activity, dialog or stored preference each of these produces.
 * Most commands go through Screens.command, which adds a fresh id and idles the looper. Tests that
 * need a chosen or missing id build the Intent themselves. shownFragment reads the class name of
 * whatever fragment sits in the fragment_content container.
 */
package com.velvenex.sws2.smartwearapp;

import static com.velvenex.sws2.smartwearapp.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;

import com.velvenex.sws2.link.dialogs.CloudDialog;
import com.velvenex.sws2.link.model.WearIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** PhoneActivity's commands (local broadcasts to "PhoneActivity"), static calls and options menu. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCommandsTest {

    private static String shownFragment(PhoneActivity phone) {
        return phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass().getSimpleName();
    }

    @Test
    public void commandsShowTheirFragmentAndTitle() {
        PhoneActivity phone = start(PhoneActivity.class, null);
        command("PhoneActivity", "Message", "showsetwidgetgroups");
        assertEquals("SetWidgetGroupsFragment", shownFragment(phone));
        // editwidgetgroup stores its ref as the current widget group and opens the pie editor
        // rather than a group list.
        command("PhoneActivity", "Message", "editwidgetgroup", "ref", "g1");
        assertEquals("g1", AppPrefs.getString("currentWidgetGroup", ""));
        assertEquals("SetPieFragment", shownFragment(phone));
        // SetSmartGroupFragment stores its ref as the current smart group, and the screen's title
        // is set on the static toolbar.
        command("PhoneActivity", "Message", "SetSmartGroupFragment", "ref", "s1");
        assertEquals("s1", AppPrefs.getString("currentSmartGroup", ""));
        assertEquals("SetSmartGroupFragment", shownFragment(phone));
        assertEquals("Smart group", PhoneActivity.toolbar.getTitle());
        command("PhoneActivity", "Message", "SelectSmartGroupFragment");
        assertEquals("Select a smart group", phone.getSupportActionBar().getTitle());
        // editwebpage stores the page ref and changes the title, but the fragment already shown
        // stays in place.
        command("PhoneActivity", "Message", "editwebpage", "ref", "w1");
        assertEquals("w1", AppPrefs.getString("currentwebpage", ""));
        assertEquals("Web page", PhoneActivity.toolbar.getTitle());
        assertEquals("SelectSmartGroupFragment", shownFragment(phone));

        // refreshfragment puts SetPieFragment in the container here, not the
        // SelectSmartGroupFragment that was showing.
        command("PhoneActivity", "Message", "refreshfragment");
        assertEquals("SetPieFragment", shownFragment(phone));
        Object shown = phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // refreshfragmenttype acts only when data names the shown fragment's type; a different
        // type leaves the same instance in place.
        command("PhoneActivity", "Message", "refreshfragmenttype", "data", "ContactsFragment");
        assertSame(shown, phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        // A refresh of the matching type puts a new instance in place; shown is reassigned inside
        // the assert so the following goback check compares against the refreshed one.
        command("PhoneActivity", "Message", "refreshfragmenttype", "data", "SetPieFragment");
        assertNotSame(shown, shown = phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        // goback yields yet another SetPieFragment instance, different from the refreshed one.
        command("PhoneActivity", "Message", "goback");
        assertNotSame(shown, phone.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertEquals("SetPieFragment", shownFragment(phone));
    }

    @Test
    public void aRepeatedIdIsDropped() {
        PhoneActivity phone = start(PhoneActivity.class, null);
        // The id extra marks a command so that a later broadcast carrying an id already seen is
        // dropped.
        Intent command = new Intent("PhoneActivity").putExtra("Message", "showsetwidgetgroups").putExtra("id", "7");
        LocalBroadcastManager.getInstance(app()).sendBroadcast(command);
        idle();
        command("PhoneActivity", "Message", "refreshfragment");
        // Id 8 is new, so this copy of showsetwidgetgroups runs again. The closeSWS that follows
        // reuses 8 and is dropped, which is why the screen is not finishing.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(command).putExtra("id", "8"));
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(command).putExtra("id", "8").putExtra("Message", "closeSWS"));
        idle();
        assertEquals("SetWidgetGroupsFragment", shownFragment(phone));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void startActivityCommandsStartTheirScreenWithItsExtras() {
        start(PhoneActivity.class, null);
        // classe names the screen to start; SelectDefTouchAreaType receives action init although
        // none was passed.
        command("PhoneActivity", "Message", "startActivity", "classe", "SelectDefTouchAreaType");
        Intent started = shadowOf(MyApp.instance).getNextStartedActivity();
        assertEquals(SelectDefTouchAreaType.class.getName(), started.getComponent().getClassName());
        assertEquals("init", started.getStringExtra("action"));
        // A classe of EditIconActivityaddwidget starts EditIconActivity with action addwidget, and
        // the iconref extra is passed along.
        command("PhoneActivity", "Message", "startActivity", "classe", "EditIconActivityaddwidget", "iconref", "i9");
        started = shadowOf(MyApp.instance).getNextStartedActivity();
        assertEquals(EditIconActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("i9", started.getStringExtra("iconref"));
        assertEquals("addwidget", started.getStringExtra("action"));
    }

    @Test
    public void homeLauncherPromptShowsOnceAndOkClosesIt() {
        store("NonApplicationHistory", "x");
        start(PhoneActivity.class, null);
        // Dialogs shown during startup are counted first so that only the prompt's own dialog is
        // measured.
        int shown = ShadowDialog.getShownDialogs().size();
        command("PhoneActivity", "Message", "ishomeSet");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // After OK dismisses the prompt, a second ishomeSet adds no dialog, so it shows once.
        prompt.findViewById(R.id.ok).performClick();
        assertFalse(prompt.isShowing());
        command("PhoneActivity", "Message", "ishomeSet");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aPickedMediaFileIsStored() {
        PhoneActivity phone = start(PhoneActivity.class, null);
        // openMp3File starts a document picker for audio and video types and waits for a result.
        command("PhoneActivity", "Message", "openMp3File");
        Intent picker = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertArrayEquals(new String[] {"audio/*", "video/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // A cancelled result stores nothing, even when it carries a Uri.
        shadowOf(phone).receiveResult(picker, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://a")));
        assertEquals("", AppPrefs.getString("MediaFile", ""));
        // Only RESULT_OK stores the Uri, in its string form, under MediaFile.
        shadowOf(phone).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://song")));
        assertEquals("content://song", AppPrefs.getString("MediaFile", ""));
    }

    @Test
    public void closeCommandsFinishTheScreen() {
        // Both closeSWS and finish end the screen; a new activity is started for each so the
        // second check does not see the first one's state.
        for (String close : new String[] {"closeSWS", "finish"}) {
            PhoneActivity phone = start(PhoneActivity.class, null);
            command("PhoneActivity", "Message", close);
            assertTrue(close, phone.isFinishing());
        }
        PhoneActivity phone = start(PhoneActivity.class, null);
        // A broadcast with action 1 and no Message extra also finishes the screen.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("PhoneActivity").putExtra("action", 1));
        idle();
        assertTrue(phone.isFinishing());
    }

    @Test
    public void iconClicksAndBackgroundsGoToTheShownFragment() {
        start(PhoneActivity.class, null);
        command("PhoneActivity", "Message", "showsetwidgetgroups");
        List<Intent> received = new ArrayList<>();
        // This receiver, registered on the fragment's own class name as the action, collects what
        // PhoneActivity forwards to the shown fragment.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("SetWidgetGroupsFragment"));
        WearIcon icon = new WearIcon("steps", "#000000");
        // clickIcon keeps the icon in the static currentIcon and forwards a clickicon message;
        // updateBackground forwards the file name. The two forwards carry different ids.
        PhoneActivity.clickIcon(icon);
        PhoneActivity.updateBackground("sky.png");
        idle();
        assertSame(icon, PhoneActivity.currentIcon);
        assertEquals("clickicon", received.get(0).getStringExtra("Message"));
        assertEquals("sky.png", received.get(1).getStringExtra("filename"));
        assertNotEquals(received.get(0).getStringExtra("id"), received.get(1).getStringExtra("id"));
    }

    @Test
    public void cloudItemOpensTheCloudDialogOrSendsTheTestNotificationInDebugMode() {
        PhoneActivity phone = start(PhoneActivity.class, null);
        Menu menu = PhoneActivity.toolbar.getMenu();
        // The first toolbar item is Cloud: performing it opens CloudDialog and shows a toast
        // naming the selected item.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        assertTrue(phone.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CloudDialog));
        assertEquals("Selected Item: Cloud", ShadowToast.getTextOfLatestToast());

        // With sendAtOnce, lastSent can see what the item sends in debug mode.
        sendAtOnce();
        // debugMode is a static flag that would outlive this test, so it is reset in finally;
        // while it is on, the same item sends a sample notification instead of opening the dialog.
        AppPrefs.debugMode = true;
        try {
            start(PhoneActivity.class, null);
            menu = PhoneActivity.toolbar.getMenu();
            menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
            idle();
            assertTrue(lastSent().startsWith("notification$"));
            // The sample notification carries fixed app, package and sender fields joined by $.
            assertTrue(lastSent().contains("$app$com.whatsapp$Sam Dupont$"));
        } finally {
            AppPrefs.debugMode = false;
        }
    }
}
