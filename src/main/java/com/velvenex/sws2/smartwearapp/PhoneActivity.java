/*
 * Drives the phone-side status screen for a connected watch and routes commands between other
 * parts of the app and the watch. onCreate publishes the activity and application contexts in
 * static fields, builds the status panel through setLayout, asks the wearable layer for a
 * connected node, and registers a local broadcast receiver on the action "PhoneActivity". That
 * receiver turns string commands into setLayout runs, fragment swaps, activity launches or
 * sendMessage calls. sendMessage pushes text to the stored node on a background task. Each status
 * switch writes a preference and asks MyApp to redraw the notification, and onDestroy unregisters
 * the receiver.
 */
package com.velvenex.sws2.smartwearapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.velvenex.sws2.link.dialog.AlarmVolumeDialog;
import com.velvenex.sws2.link.dialog.BrightnessDialog;
import com.velvenex.sws2.link.dialogs.CloudDialog;
import com.velvenex.sws2.link.dialog.MediaVolumeDialog;
import com.velvenex.sws2.link.dialog.RingVolumeDialog;
import com.velvenex.sws2.link.dialogs.SettingsDialog;
import com.velvenex.sws2.link.dialogs.WelcomeDialog;
import com.velvenex.sws2.link.model.WearIcon;
import com.velvenex.sws2.link.notifications.WatchNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * Its static fields are overwritten by every onCreate and read by static helpers such as
 * clickIcon, updateBackground, setToolbarTitle and showWelcome, so those helpers can only work
 * after an instance has been created.
 */
public class PhoneActivity extends AppCompatActivity {
    static String tag = "PhoneActivity";

    private static String logTag = "PhoneActivity";

    static int stateA = 0;

    static int stateB = 0;

    /**
     * Name of the screen last passed through showFragment; clickIcon and updateBackground also use
     * it as their broadcast action, and refreshFragment(String) compares against it. Unknown names
     * end up stored as SetPieFragment.
     */
    static String currentFragment = "SetPieFragment";

    /**
     * Id of the first node reported by the connected-nodes callback in onCreate; it stays null
     * until that callback reports at least one node, and sendMessage addresses whatever value it
     * holds at that moment.
     */
    static String nodeId;

    /**
     * Last icon handed to clickIcon; it is assigned before the clickicon broadcast goes out, so
     * anything reacting to that broadcast sees the new value.
     */
    public static WearIcon currentIcon;

    /**
     * Static so the static setToolbarTitle can reach it; it is null until onCreate has run.
     */
    static Toolbar toolbar;

    public static Context appContext;

    public static Context activityContext;

    public static Application application;

    /**
     * Id of the last command seen by the receiver, used to drop a repeated broadcast that carries
     * the same id.
     */
    String lastRef;

    int pageIndex;

    Switch enabledSwitch;

    Switch battEnabledSwitch;

    Switch connectionEnabledSwitch;

    Switch showBrightnessSwitch;

    Switch showTimeLeftSwitch;

    Switch showTheaterSwitch;

    Switch showStepsSwitch;

    Switch showHeartSwitch;

    Switch showVolRingSwitch;

    Switch showVolMediaSwitch;

    Switch showVolAlarmSwitch;

    RelativeLayout notReadyLayout;

    MaterialRefreshLayout refreshLayout;

    private GoogleApiClient googleApiClient;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    private String[] titles;

    MenuItem cloudItem;

    MessageDialog welcomeDialog;

    /**
     * Starts from the debug flag; while true the Cloud menu item sends the sample notification
     * instead of opening the cloud dialog.
     */
    Boolean isCloudReady = AppPrefs.debugMode;

    Boolean isReady = true;

    Boolean isVisible = true;

    /**
     * showFragment appends one entry per call, repeats included, before checking whether a
     * fragment was built.
     */
    List<String> fragmentHistory = new ArrayList<String>();

    Boolean isLoaded = false;

    Boolean isSending = false;

    String className = "PhoneActivity";

    /**
     * Counter appended to each sent payload; it only advances when a message is actually sent, so
     * skipped duplicates use no number.
     */
    private int messageCount = 0;

    /**
     * Guards the register call in onCreate; the matching unregister happens in onDestroy.
     */
    Boolean receiverRegistered = false;

    String lastData = "0";

    Boolean isLoading = false;

    Boolean isSetup = false;

    Boolean refreshRequested = false;

    int pendingCount = 0;

    Boolean isHandled = false;

    int selectedIndex = 0;

    // handler for received Intents for the received message
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Handles local broadcasts sent to the "PhoneActivity" action. An intent with a string
        // extra "Message" carries a command that also needs an "id" extra. An intent without it is
        // read through the integer extra "action" instead. LocalBroadcastManager delivers on the
        // main thread, so the handlers may touch views directly.
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();

            String data = bundle.getString("Message");

            AppPrefs.log(context, logTag, "mMessageReceiver", data);

            if (data != null) {

                String id = bundle.getString("id");

                // A command without an id is not acted on at all; it is only logged as an old
                // intent.
                if (id != null)
                {
                    // messages carrying the same id as the previous one are ignored
                    if (id.equals(lastRef) == false) {
                        switch (data) {
                            case "updatewearstatus":

                                // Rebuilds the whole panel from the freshly stored watch values
                                // and hides the not-ready overlay, since a status has now arrived.
                                setLayout();

                                AppPrefs.setVisible(notReadyLayout, false);

                                // The refresh spinner started by a pull only stops here, when a
                                // watch status update arrives, or right away in onRefresh if no
                                // watch state has ever been received or the watch is not connected.
                                refreshLayout.finishRefresh();

                                break;

                            case "ChangeLogShown":
                                changeLogShown();
                                break;

                            case "setAloudIcone":

                                setAloudIcon();
                                break;

                            case "updateIcone":

                                updateIcon();
                                break;

                            case "openMp3File":
                                openMp3File();
                                break;

                            case "showtimepicker":
                                showTimePicker();
                                break;

                            default:

                                // The remaining commands are matched with equals in order; a
                                // command that matches none is ignored, but its id still becomes
                                // lastRef.
                                if (data.equals("ishomeSet"))
                                {
                                    showHomeSetDialog();
                                }
                                else if (data.equals("closeSWS"))
                                {
                                    finish();
                                }
                                else if (data.equals("refreshfragment"))
                                {
                                    refreshFragment();
                                }
                                else if (data.equals("refreshfragmenttype"))
                                {
                                    // The screen is rebuilt only if this name equals
                                    // currentFragment, so a refresh meant for another screen is
                                    // dropped.
                                    String name = bundle.getString("data");
                                    AppPrefs.debug(logTag, "refreshfragmenttype data", name);
                                    refreshFragment(name);
                                }
                                else if (data.equals("goback"))
                                {
                                    // Rebuilds the current screen from scratch, since showFragment
                                    // always creates a new fragment instance rather than reusing
                                    // one.
                                    showFragment(currentFragment);
                                }
                                else if (data.equals("finish"))
                                {
                                    finish();
                                }
                                else if (data.equals("showsetwidgetgroups"))
                                {
                                    showFragment("SetWidgetGroupsFragment");
                                }
                                else if (data.equals("editwidgetgroup"))
                                {
                                    // The ref extra is stored in preferences before the fragment
                                    // is created, so it is already in place when the new screen is
                                    // built.
                                    String ref = bundle.getString("ref");
                                    AppPrefs.setString(context, "currentWidgetGroup", ref);
                                    showFragment("SetWidgetsFragment");
                                }
                                else if (data.equals("editwebpage"))
                                {
                                    String ref = bundle.getString("ref");
                                    AppPrefs.setString(context, "currentwebpage", ref);
                                    showFragment("SetWebPageFragment");
                                }
                                else if (data.equals("newwidgetgroup"))
                                {
                                    String ref = bundle.getString("ref");

                                    AppPrefs.setString(context, "currentWidgetGroup", ref);
                                    showFragment("SetWidgetsFragment");
                                }
                                else if (data.equals("SetSmartGroupFragment"))
                                {
                                    String ref = bundle.getString("ref");
                                    AppPrefs.setString(context, "currentSmartGroup", ref);

                                    showFragment("SetSmartGroupFragment");
                                }
                                else if (data.equals("SelectSmartGroupFragment"))
                                {
                                    showFragment("SelectSmartGroupFragment");
                                }
                                else if (data.equals("newwebpage"))
                                {
                                    // An empty web page ref is stored before the editor opens,
                                    // unlike editwebpage, which stores the ref it was given.
                                    AppPrefs.setString(context, "currentwebpage", "");
                                    showFragment("SetWebPageFragment");
                                }
                                else if (data.equals("StopSOS"))
                                {
                                    // nothing to do
                                }
                                else if (data.equals("startActivity"))
                                {
                                    // The class name extra picks the activity to launch; the two
                                    // EditIconActivity cases differ only in the action extra,
                                    // itempanel or addwidget.
                                    String classe = bundle.getString("classe");
                                    AppPrefs.debug(logTag, "startActivity classe", classe);
                                    if (classe.equals("SelectDefTouchAreaType"))
                                    {
                                        AppPrefs.startActivity(context, SelectDefTouchAreaType.class, "action", "init");
                                    }
                                    else if (classe.equals("SetWidgetBehaviourActivityNew"))
                                    {
                                        bundle.getString("isnew");
                                    }
                                    else if (classe.equals("EditIconActivity"))
                                    {
                                        String iconref = bundle.getString("iconref");
                                        AppPrefs.startActivity(context, EditIconActivity.class, "iconref", iconref, "action", "itempanel");
                                    }
                                    else if (classe.equals("EditIconActivityaddwidget"))
                                    {
                                        String iconref = bundle.getString("iconref");
                                        AppPrefs.startActivity(context, EditIconActivity.class, "iconref", iconref, "action", "addwidget");
                                    }
                                }
                                else if (data.equals("olddirmoved"))
                                {
                                }
                        }
                    }
                    // Stored after the switch, so of two consecutive broadcasts with id "7", only
                    // the first runs; a different id in between lets "7" run again.
                    lastRef = id;
                }
                else
                {
                    AppPrefs.log(context, logTag, "SetPieFragment ref", "old intent");
                }
            } else {

                // getInt returns 0 when the action extra is absent, and 0 matches no case, so such
                // an intent does nothing.
                int what = bundle.getInt("action");

                Log.d(tag, "onReceive: " + Integer.toString(what));

                switch (what) {

                    case 1:
                        finish();
                        break;

                    case 8:
                    {
                        bundle.getString("Data");
                        break;
                    }

                    // Forwards the info text to the watch; sendMessage itself drops it if it
                    // equals the last message sent.
                    case 2:

                        String info = bundle.getString("info");
                        Log.d(tag, "SEND_MESSAGE: " + info);
                        if (info != null) {
                            AppPrefs.log(context, logTag, "SEND_MESSAGE", info);
                            sendMessage(info);
                        }
                        break;

                    case 4:
                        handleAction();
                        break;

                    case 12:

                        refreshRequested = true;

                        break;

                }

            }

        }

    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        c.a.a.a.c_2.a(this, new com.b.a.f());

        appContext = getBaseContext();

        activityContext = this;

        application = getApplication();

        MyApp.setCurrentActivity(this);

        // Must follow the activityContext assignment above: showWelcome is static and casts that
        // field to an Activity to reach its fragment manager.
        showWelcome();

        // If inflating the layout runs out of memory, the error is logged and inflation is tried
        // once more; a second OutOfMemoryError is not caught.
        try {
            setContentView(R.layout.smartwearstatus);

        } catch (OutOfMemoryError e) {
            AppPrefs.debug(logTag, "setContentView", e.toString());
            setContentView(R.layout.smartwearstatus);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The callback stores the id of the first connected node; with no nodes nodeId keeps its
        // earlier value, which is null in a fresh process.
        googleApiClient = AppPrefs.connectWearable(this, new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                if (!result.getNodes().isEmpty()) {
                    nodeId = result.getNodes().get(0).getId();
                }
            }
        });

        // finish() only schedules the activity to close; the rest of onCreate still runs,
        // including the layout setup and receiver registration.
        if (AppPrefs.isInitialized(appContext) == false) {
            finish();
        }

        notReadyLayout = (RelativeLayout) findViewById(R.id.notready);

        // The overlay stays visible until the first watch state has been recorded; onResume
        // repeats this check, and the updatewearstatus command hides it.
        AppPrefs.setVisible(notReadyLayout, !AppPrefs.getBoolean("FirstWatchStateReceived", false));

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {

                // With no watch state ever received, the spinner is stopped at once; the connected
                // check below still runs and may also request a sync.
                if (AppPrefs.getBoolean("FirstWatchStateReceived", false) == false) {
                    materialRefreshLayout.finishRefresh();
                }

                // A sync is requested only while the watch is marked as connected. Otherwise no
                // update will arrive either, so the spinner is stopped here.
                if (AppPrefs.getBoolean("isWatchConnected", false)) {
                    AppPrefs.requestSync();
                    AppPrefs.debug(logTag, "onRefresh", "onRefresh");
                } else {
                    materialRefreshLayout.finishRefresh();
                }

            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                AppPrefs.debug(logTag, "onRefreshLoadMore", "onRefreshLoadMore");
            }
        });

        setLayout();

        if (receiverRegistered == false) {
            AppPrefs.log(appContext, logTag, "PhoneActivity", "registerReceiver");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, new IntentFilter("PhoneActivity"));
            receiverRegistered = true;
        } else {
            AppPrefs.log(appContext, logTag, "PhoneActivity", "already registerReceiver");
        }

        // Runs last, after the layout and receiver are in place, and may open a dialog on top of
        // the finished screen.
        checkVersion();
    }

    /**
     * Shows the welcome dialog on the very first run only. The flag is set right after show, so a
     * later call does nothing even if the dialog was dismissed at once. It uses the framework
     * fragment manager of activityContext, not the support one.
     */
    public static void showWelcome()
    {
        if (AppPrefs.getBoolean("ShowWelcomeisShown", false) == false)
        {
            WelcomeDialog.newInstance().show(((Activity) activityContext).getFragmentManager(), "");

            AppPrefs.setBoolean("ShowWelcomeisShown", true);
        }
    }

    /**
     * Reads every status value from preferences, writes it into the views and binds each listener.
     * It runs in onCreate, after the settings dialog reports a change, and on each
     * updatewearstatus command. setOnClickListener replaces the previous listener on the same
     * view, so repeated runs do not stack handlers.
     */
    private void setLayout() {

        AppPrefs.debug(logTag, "setLayout", "setLayout");

        final TextView text = (TextView) findViewById(R.id.title);

        // In debug mode a tap on the title sends the sample notification built by testMessage.
        if (AppPrefs.debugMode)
        {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    testMessage();

                }
            });
        }

        ImageView btn = (ImageView) findViewById(R.id.settings);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingsDialog.newInstance(new SettingsDialog.OnChangeListener() {
                    @Override
                    public void onChanged() {
                        setLayout();
                    }
                }).show(((Activity) activityContext).getFragmentManager(), "");

            }
        });

        // Each switch is set with setChecked before its listener is attached, and the listener
        // reacts to clicks only, so this programmatic update never writes the preference back or
        // redraws the notification.
        enabledSwitch = (Switch) findViewById(R.id.enabled);

        enabledSwitch.setChecked(AppPrefs.getBoolean("notifinfoenabledswitch", true));

        enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("notifinfoenabledswitch", enabledSwitch.isChecked());

                // Turning the main switch off hides the notification; turning it on redraws it
                // with the current values.
                if (enabledSwitch.isChecked() == false) {
                    MyApp.hideNotification();
                } else {
                    MyApp.updateNotification();
                }

            }
        });

        final ImageView connectionimage = (ImageView) findViewById(R.id.connectionimage);

        final Bitmap connectionBitmap = AppPrefs.getColoredBitmap(appContext, AppPrefs.getConnectionIcon(), Color.BLACK);

        connectionimage.setImageBitmap(connectionBitmap);

        connectionEnabledSwitch = (Switch) findViewById(R.id.connectionenabled);

        connectionEnabledSwitch.setChecked(AppPrefs.getBoolean("showconnection", true));

        connectionEnabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showconnection", connectionEnabledSwitch.isChecked());

                MyApp.updateNotification();
            }
        });

        final ImageView battimage = (ImageView) findViewById(R.id.battimage);

        final Bitmap batteryBitmap = AppPrefs.getColoredBitmap(appContext, AppPrefs.getBatteryIcon(), Color.BLACK);

        battimage.setImageBitmap(batteryBitmap);

        WearIcon battlevel = AppPrefs.createIcon("batterylevel", "#000000");

        final TextView batttext = (TextView) findViewById(R.id.batttext);

        batttext.setText(battlevel.getText(appContext));

        battEnabledSwitch = (Switch) findViewById(R.id.battenabled);

        battEnabledSwitch.setChecked(AppPrefs.getBoolean("showbatt", true));

        battEnabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showbatt", battEnabledSwitch.isChecked());

                MyApp.updateNotification();
            }
        });

        final ImageView luminosity = (ImageView) findViewById(R.id.luminosity);

        luminosity.setImageBitmap(AppPrefs.getIcon("brightness"));

        luminosity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BrightnessDialog.newInstance((Activity) activityContext)
                        .show(((Activity) activityContext).getFragmentManager(), "");
            }
        });

        final TextView luminositytext = (TextView) findViewById(R.id.luminositytext);

        int storedBrightness = AppPrefs.getInt("WatchBrightness", 255);

        AppPrefs.debugValue(logTag, "setLayout brightness", storedBrightness);

        // brightness is stored as 0..255, shown as a percentage
        int brightness = (int) (((float) storedBrightness / 255) * 100);

        // For a stored 128: 128 / 255 = 0.502, times 100 = 50.2, truncated by the cast to 50 and
        // shown as 50%; the default 255 gives 100%.
        AppPrefs.debugValue(logTag, "setLayout brightness2", brightness);

        luminositytext.setText(String.valueOf(brightness) + "%");

        showBrightnessSwitch = (Switch) findViewById(R.id.showbrightness);

        showBrightnessSwitch.setChecked(AppPrefs.getBoolean("showbrightness", true));

        showBrightnessSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showbrightness", showBrightnessSwitch.isChecked());

                MyApp.updateNotification();
            }
        });

        final ImageView timeleft = (ImageView) findViewById(R.id.timeleft);

        timeleft.setImageBitmap(AppPrefs.getIcon("batttimeleftbig"));

        final TextView timelefttext = (TextView) findViewById(R.id.timelefttext);

        // -100 marks a battery that is full on the charger; otherwise an empty time-left string
        // means no estimate exists yet, and the not-ready text is shown.
        if (AppPrefs.getBatteryTimeLeft() == -100) {
            timelefttext.setText(R.string.fulloncharger);
        } else {
            String timeLeft = MyApp.getBatteryInfo().getTimeLeft();

            String timeLeftSuffix = MyApp.getBatteryInfo().getTimeLeftSuffix();

            if (timeLeft.equals("")) {
                timelefttext.setText(R.string.notready);
            } else {
                timelefttext.setText(timeLeft + " " + timeLeftSuffix);
            }
        }

        showTimeLeftSwitch = (Switch) findViewById(R.id.timeleftenabled);

        showTimeLeftSwitch.setChecked(AppPrefs.getBoolean("showtimeleft", true));

        showTimeLeftSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showtimeleft", showTimeLeftSwitch.isChecked());

                MyApp.updateNotification();
            }
        });

        final ImageView theater = (ImageView) findViewById(R.id.theater);

        theater.setImageBitmap(AppPrefs.getIcon("theater mode"));

        final TextView theatertext = (TextView) findViewById(R.id.theatertext);

        if (AppPrefs.getBoolean("TheaterMode", false) == true) {
            theatertext.setText(R.string.onon);
        } else {
            theatertext.setText(R.string.offoff);
        }

        showTheaterSwitch = (Switch) findViewById(R.id.showtheater);

        showTheaterSwitch.setChecked(AppPrefs.getBoolean("showtheater", true));

        showTheaterSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showtheater", showTheaterSwitch.isChecked());

                MyApp.updateNotification();
            }
        });

        final ImageView steps = (ImageView) findViewById(R.id.steps);

        steps.setImageBitmap(AppPrefs.getIcon("steps"));

        final TextView stepstext = (TextView) findViewById(R.id.stepstext);

        // With steps hidden the text reads off instead of a count; the switch below is set from
        // the same key.
        if (AppPrefs.getBoolean("showsteps", true) == true) {
            stepstext.setText(String.valueOf(AppPrefs.getSteps()));
        } else {
            stepstext.setText(R.string.offoff);
        }

        showStepsSwitch = (Switch) findViewById(R.id.showsteps);

        showStepsSwitch.setChecked(AppPrefs.getBoolean("showsteps", true));

        showStepsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showsteps", showStepsSwitch.isChecked());

                MyApp.updateNotification();
            }
        });

        final ImageView heart = (ImageView) findViewById(R.id.heart);

        String color = "";

        int colorint;

        // grey while the heart rate sensor is not available
        if (AppPrefs.getBoolean("HeartRateSensorOk", false) == false) {

            color = "#555555";

        } else {

            color = "#000000";

        }

        // The same color tints the icon and the heart rate text, so both turn grey together while
        // the sensor is not ready.
        colorint = Color.parseColor(color);

        heart.setImageBitmap(AppPrefs.getTintedIcon("heartfull", colorint));

        final TextView hearttext = (TextView) findViewById(R.id.hearttext);

        if (AppPrefs.getBoolean("showheart", true) == true) {
            hearttext.setText(String.valueOf(AppPrefs.getInt("HeartRateSensor", 0)));
        } else {
            hearttext.setText(R.string.offoff);
        }

        hearttext.setTextColor(colorint);

        showHeartSwitch = (Switch) findViewById(R.id.showheart);

        showHeartSwitch.setChecked(AppPrefs.getBoolean("showheart", true));

        showHeartSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppPrefs.setBoolean("showheart", showHeartSwitch.isChecked());

                // Unlike the other switches, the heart choice is also pushed to the watch as a
                // Boolean preference before the notification is redrawn.
                AppPrefs.sendPreference(appContext, "Boolean", "showheart");

                MyApp.updateNotification();
            }
        });

        final LinearLayout volumes = (LinearLayout) findViewById(R.id.volumes);

        // volume ring
        String valunit = AppPrefs.getValue("WatchRinglevel", "-100");

        // The ring level default "-100" marks that the watch never reported volumes. In that case
        // the whole volume row, ring, media and alarm, is hidden, and none of those views or
        // switches are bound.
        AppPrefs.debug(logTag, "ringlevel", valunit);

        if (valunit.equals("-100")) {
            // cacher layout
            volumes.setVisibility(View.GONE);
        } else {
            volumes.setVisibility(View.VISIBLE);

            final ImageView volring = (ImageView) findViewById(R.id.volring);

            volring.setImageBitmap(AppPrefs.getIcon("ringvolume"));

            volring.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RingVolumeDialog.newInstance((Activity) activityContext)
                            .show(((Activity) activityContext).getFragmentManager(), "");
                }
            });

            final TextView volringtext = (TextView) findViewById(R.id.volringtext);

            // Levels are stored as fractions: "0.75" times 100 is 75 and shows 75%, while "0.666"
            // gives 66.6, which the cast truncates to 66%. A stored value that is not a number
            // makes parseFloat throw NumberFormatException.
            float level = Float.parseFloat(valunit);

            level *= 100;

            valunit = String.valueOf((int) level);

            valunit += "%";

            volringtext.setText(valunit);

            showVolRingSwitch = (Switch) findViewById(R.id.showvolring);

            // The volume switches default to off, while the other status switches above default to
            // on.
            showVolRingSwitch.setChecked(AppPrefs.getBoolean("showvolring", false));

            showVolRingSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppPrefs.setBoolean("showvolring", showVolRingSwitch.isChecked());

                    MyApp.updateNotification();
                }
            });

            // volume media

            final ImageView volmedia = (ImageView) findViewById(R.id.volmedia);

            volmedia.setImageBitmap(AppPrefs.getIcon("multimediavolume"));

            volmedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MediaVolumeDialog.newInstance((Activity) activityContext)
                            .show(((Activity) activityContext).getFragmentManager(), "");
                }
            });

            // Media and alarm default to "0", so a missing value shows 0% rather than hiding the
            // row; only the ring level controls visibility.
            valunit = AppPrefs.getValue("WatchMedialevel", "0");

            final TextView volmediatext = (TextView) findViewById(R.id.volmediatext);

            level = Float.parseFloat(valunit);

            level *= 100;

            valunit = String.valueOf((int) level);

            valunit += "%";

            volmediatext.setText(valunit);

            showVolMediaSwitch = (Switch) findViewById(R.id.showvolmedia);

            showVolMediaSwitch.setChecked(AppPrefs.getBoolean("showvolmedia", false));

            showVolMediaSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppPrefs.setBoolean("showvolmedia", showVolMediaSwitch.isChecked());

                    MyApp.updateNotification();
                }
            });

            // volume alarm
            final ImageView volalarm = (ImageView) findViewById(R.id.volalarm);

            volalarm.setImageBitmap(AppPrefs.getIcon("alarmvolume"));

            volalarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlarmVolumeDialog.newInstance((Activity) activityContext)
                            .show(((Activity) activityContext).getFragmentManager(), "");
                }
            });

            valunit = AppPrefs.getValue("WatchAlarmlevel", "0");

            final TextView volalarmtext = (TextView) findViewById(R.id.volalarmtext);

            level = Float.parseFloat(valunit);

            level *= 100;

            valunit = String.valueOf((int) level);

            valunit += "%";

            volalarmtext.setText(valunit);

            showVolAlarmSwitch = (Switch) findViewById(R.id.showvolalarm);

            showVolAlarmSwitch.setChecked(AppPrefs.getBoolean("showvolalarm", false));

            showVolAlarmSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppPrefs.setBoolean("showvolalarm", showVolAlarmSwitch.isChecked());

                    MyApp.updateNotification();
                }
            });
        }
    }

    /**
     * The name "fragmentname" matches no case in showFragment, so this always rebuilds
     * SetPieFragment.
     */
    private void refreshFragment() {

        showFragment("fragmentname");
    }

    private void refreshFragment(String name) {

        AppPrefs.log(appContext, logTag, "refreshFragment name", name);

        AppPrefs.log(appContext, logTag, "refreshFragment fragmentname", currentFragment);

        if (currentFragment.equals(name)) {
            showFragment(currentFragment);
        }
    }

    /**
     * Builds a new fragment for the given name and swaps it into fragment_content. currentFragment
     * takes the name first and is reset to SetPieFragment when the default branch is taken, so an
     * unknown name such as "foo" both shows and records SetPieFragment. When a case leaves
     * fragment null, an error is logged and nothing is replaced, but the name is still stored and
     * added to the history.
     */
    private void showFragment(String position) {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();

        currentFragment = position;

        switch (position) {

            case "SetPieFragment":
            default:
                fragment = new SetPieFragment();
                currentFragment = "SetPieFragment";
                break;

            case "ApplicationsFragment":
                fragment = new ApplicationsFragment();
                break;

            case "CustomFiltersFragment":
                fragment = new CustomFiltersFragment();
                break;

            case "ContactsFragment":
                fragment = new ContactsFragment();
                break;

            case "ContactsCallFragment":
                fragment = new ContactsCallFragment();
                break;

            case "notifications":
                fragment = FragmentHelper.newInstance("notifications");
                break;

            case "settings":
                fragment = FragmentHelper.newInstance("settings");
                break;

            case "TriggersFragment":
                fragment = new TriggersFragment();
                break;

            case "SetWebPagesFragment":
                break;

            case "SetWidgetGroupsFragment":
                fragment = new SetWidgetGroupsFragment();
                break;

            case "SetSwipeAreaFragment":
                fragment = new SetSwipeAreaFragment();
                break;

            case "SetAppGridFragment":
                fragment = new SetAppGridFragment();
                break;

            case "SetWebPageFragment":
                toolbar.setTitle(R.string.setwebview);
                break;

            case "SetSmartGroupFragment":
                fragment = new SetSmartGroupFragment();
                toolbar.setTitle(R.string.setsmartgroup);
                break;

            case "SelectSmartGroupFragment":
                fragment = new SelectSmartGroupFragment();
                toolbar.setTitle(R.string.selectsmartgroup);
                break;
        }

        fragmentHistory.add(currentFragment);

        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_content, fragment).commit();
            // A title from titles is applied only when that array is set and pageIndex lies within
            // it; otherwise any title set in the switch above stays.
            if (titles != null && pageIndex < titles.length)
                toolbar.setTitle(this.titles[pageIndex]);
            if (drawerLayout != null)
                drawerLayout.closeDrawers();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Static so other screens can change the shared toolbar; it needs onCreate to have set toolbar
     * first.
     */
    public static void setToolbarTitle(int title) {

        toolbar.setTitle(title);

    }

    /**
     * Stores the icon, then broadcasts clickicon using currentFragment as the action, so the
     * message is addressed to the screen name showFragment last stored.
     */
    public static void clickIcon(WearIcon icon) {

        AppPrefs.log(appContext, logTag, "clickIcon", icon.getName());

        currentIcon = icon;

        AppPrefs.sendBroadcast(appContext, currentFragment, "Message", "clickicon");
    }

    /**
     * Sends updatebackground with the file name as an extra, addressed through currentFragment in
     * the same way as clickIcon.
     */
    public static void updateBackground(String filename) {

        AppPrefs.log(appContext, logTag, "UpdateBackground", filename);

        AppPrefs.sendBroadcastExtras(appContext, currentFragment, "Message", "updatebackground", "filename", filename);
    }

    /**
     * The drawer toggle is synced only when it exists; this override and onConfigurationChanged
     * both accept a null toggle.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The item is added in code with the title "Cloud" and shown in the bar when there is
        // room.
        cloudItem = menu.add("Cloud");

        cloudItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (isCloudReady == true) {
                    testMessage();
                } else {
                    CloudDialog.newInstance()
                            .show(((Activity) activityContext).getFragmentManager(), "");
                }

                // Returning false leaves the click unconsumed, so onOptionsItemSelected also runs
                // and shows its toast for the same item.
                return false;
            }
        });

        MenuItemCompat.setShowAsAction(cloudItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

        cloudItem.setIcon(R.drawable.settingswhite);

        return true;
    }

    private void updateIcon() {

    }

    private void setAloudIcon() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Toast.makeText(this, "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();

        // Only an item titled "Action Button" sends anything: it flips the watch between dark and
        // undark, based on the stored remote state.
        if (item.getTitle().equals("Action Button")) {

            if (AppPrefs.getSharedBoolean(appContext, "remotedeviceisdark", false)) {
                sendMessage("undark");
            } else {
                sendMessage("dark");
            }

        }

        return true;
    }

    /**
     * Below API 19 a plain get-content intent is wrapped in a chooser; from 19 on the document
     * picker is used, limited to openable audio and video. Request code 99 ties the result to
     * onActivityResult.
     */
    private void openMp3File() {
        Intent intent = new Intent();
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent = Intent.createChooser(intent, "Select file");
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"audio/*", "video/*"});
        }

        startActivityForResult(intent, 99);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 99 with a non-null uri is stored as the media file;
        // a cancelled pick leaves the previous setting untouched.
        if ((requestCode == 99) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            Uri uri = data.getData();

            if (uri != null) {
                AppPrefs.debug(logTag, "uri.toString()", uri.toString());

                AppPrefs.setMediaFile(uri);
            }
        }
    }

    /**
     * Compares the stored app version with the one last recorded under lastver2. On a first run
     * the default "init" differs from the stored version, so the dialog appears. Afterwards the
     * version is copied over, and the dialog returns only when the version string changes.
     */
    private void checkVersion() {
        String lastVersionKey = "lastver2";

        String lastver = AppPrefs.getString(appContext, lastVersionKey, "init");

        AppPrefs.log(appContext, logTag, lastVersionKey, lastver);

        // shown once after every version change
        if (!(AppPrefs.getString(appContext, "Version", "").equals(lastver))) {

            new b.a.a.a.a_2(activityContext).b().show();

            AppPrefs.setString(appContext, lastVersionKey, AppPrefs.getString(appContext, "Version", ""));
        }
    }

    private void changeLogShown() {

    }

    /**
     * Builds a sample message notification and hands it to AppPrefs.sendNotification. It is
     * reachable from the title in debug mode and from the Cloud item while isCloudReady is true.
     */
    private void testMessage() {

        AppPrefs.log(appContext, logTag, "test", "test");

        String app = "com.whatsapp";

        String title = "Sam Dupont";

        String text = "\ud83c\udfa4Coucou ça va ?";

        String senderString = "Sam Dupont";

        String key = AppPrefs.getTimestamp() + app;

        // The timestamp string is parsed as a long for the notification time, so getTimestamp must
        // return digits only, or parseLong throws NumberFormatException.
        long currentTime = Long.parseLong(AppPrefs.getTimestamp());

        String checksum = "";

        WatchNotification n = new WatchNotification(key, "app", app, title, text, senderString, currentTime, "", checksum);

        AppPrefs.sendNotification(n);
    }

    private void handleAction() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        AppPrefs.log(appContext, logTag, "phoneactivity", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checked on each resume so the overlay disappears once a watch state has been stored
        // while the activity was in the background.
        AppPrefs.setVisible(notReadyLayout, !AppPrefs.getBoolean("FirstWatchStateReceived", false));

        AppPrefs.log(appContext, logTag, "phoneactivity", "onResume0");

        if (AppPrefs.getSharedBoolean(this, "firstlaunchdone", false)) {

        }
    }

    /**
     * Shows the home-selection tip once, and only when non-application history exists and no
     * launcher package is known. The flag is stored before the dialog opens, so the tip does not
     * come back even if the app stops while it is visible.
     */
    private void showHomeSetDialog() {

        String nonApplicationHistory = AppPrefs.getString(appContext, "NonApplicationHistory", "");

        if (!nonApplicationHistory.equals("")) {

            String launcher = AppPrefs.getValue("LauncherHomePkg", "");

            AppPrefs.log(appContext, logTag, "launcher", launcher);

            // asked only once, and only while no home launcher is known
            if (launcher.equals("") && AppPrefs.getStoredBoolean(appContext, "isHomeSetlaunched", false) == false) {
                AppPrefs.setStoredBoolean(appContext, "isHomeSetlaunched", true);

                // Kept in a field so the button listener, created before the assignment completes,
                // can reach the dialog later to dismiss it.
                welcomeDialog = new MessageDialog(activityContext).setTitle(R.string.selecthome).setMessage(R.string.selecthometip).setPositiveButton(R.string.ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                welcomeDialog.dismiss();
                            }
                        });

                welcomeDialog.show();
            }

        }
    }

    /**
     * Sends the text to nodeId on an AsyncTask, which keeps the call off the main thread. A
     * message equal to lastsentmessage in preferences is skipped, so alternating values go through
     * but a repeat does not: dark then dark sends once. The text travels as the message path with
     * a counter suffix, for example "dark$0" and then "undark$1", with no data bytes.
     */
    public void sendMessage(final String message) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // the same message is not sent twice in a row
                if (AppPrefs.getString(appContext, "lastsentmessage", "").equals(message) == false) {

                    // a running counter is appended to the sent path
                    String payload = message + "$" + String.valueOf(messageCount);
                    messageCount++;
                    // Only the log entry is shortened: messages of 500 characters or more log
                    // their first 499, while the full text is still sent.
                    if (message.length() < 500) {
                        AppPrefs.log(appContext, logTag, "sendMessage", message);
                    } else {
                        AppPrefs.log(appContext, logTag, "sendMessage", message.substring(0, 499));
                    }

                    Wearable.MessageApi
                            .sendMessage(googleApiClient, nodeId, payload, null)
                            .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                }
                            });

                    // Saved only after the send call has been issued, so the duplicate check
                    // compares against messages handed to the API; the empty result callback
                    // leaves success or failure unchecked.
                    AppPrefs.setString(appContext, "lastsentmessage", message);
                } else {
                    AppPrefs.log(appContext, logTag, "sendMessage2", "oldmessage");
                }
                return null;
            }
        }.execute();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Pairs with the registration in onCreate and uses the same application context.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
    }

    private void showTimePicker() {

    }

}
