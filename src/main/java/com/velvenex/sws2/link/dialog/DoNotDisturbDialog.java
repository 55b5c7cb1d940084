/*
 * Lets the user switch do-not-disturb on or off and choose its start and end times. Both times are
 * kept in AppPrefs as minutes since midnight, under "Donotdisturbfrom" and "Donotdisturbto".
 * onCreateView wires the switch to save on every click, makes the two time labels open a time
 * picker, and makes OK dismiss the dialog; it then fills the labels through updateTimes. Each
 * picker callback stores the chosen time, reports the change, and calls updateTimes again, so the
 * labels always show the values just saved.
 */
package com.velvenex.sws2.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.datetimepicker.time.RadialPickerLayout;
import android.datetimepicker.time.f;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.sws2.smartwearapp.AppPrefs;
import com.velvenex.sws2.smartwearapp.PhoneActivity;
import com.velvenex.sws2.smartwearapp.R;

public class DoNotDisturbDialog extends DialogFragment {

    String              logTag = "SetSpeakAloudDialog";

    private Switch      enabledSwitch;
    private TextView    fromText;
    private TextView    toText;
    private TextView    okButton;

    private String      fromTimeText;
    private String      toTimeText;
    private int         reserved;

    public static DoNotDisturbDialog newInstance() {
        DoNotDisturbDialog dialog = new DoNotDisturbDialog();
        dialog.restoreState();
        return dialog;
    }

    public void restoreState() {
        fromTimeText = fromTimeText;
        toTimeText = toTimeText;
        reserved = reserved;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_setdonotdisturb, null);

        // The click listener runs after the switch has toggled, so isChecked returns the new state
        // and the flag is saved immediately, with no confirmation step.
        enabledSwitch = (Switch)view.findViewById(R.id.enabled);
        enabledSwitch.setChecked(AppPrefs.isDoNotDisturbEnabled());
        enabledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefs.setDoNotDisturbEnabled(enabledSwitch.isChecked());
            }
        });

        fromText = (TextView)view.findViewById(R.id.from);
        // Tapping either time label opens a picker for that bound alone; the two bounds are stored
        // and edited independently.
        fromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromTime();
            }
        });

        toText = (TextView)view.findViewById(R.id.to);
        toText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickToTime();
            }
        });

        // OK only closes the dialog, because every change has already been saved at the moment it
        // was made.
        okButton = (TextView)view.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        updateTimes();
        return view;
    }

    // times are stored as minutes since midnight
    private void updateTimes() {
        // Integer division gives the hour and the remainder gives the minutes, which are padded to
        // two digits while the hour is not. For example, 1365 gives 22 and 45 and shows "22:45",
        // and 545 shows "9:05". A missing key defaults to 0 and shows "0:00".
        int minutes;
        int hours;

        minutes = AppPrefs.getInt("Donotdisturbfrom", 0);
        hours = minutes / 60;
        String fromTime = hours + ":" + String.format("%02d", minutes - hours * 60);
        fromText.setText(fromTime);

        minutes = AppPrefs.getInt("Donotdisturbto", 0);
        hours = minutes / 60;
        String toTime = hours + ":" + String.format("%02d", minutes - hours * 60);
        toText.setText(toTime);

    }

    private void pickFromTime() {
        AppPrefs.logString(logTag, "setTimeInitPicker", "setTimeInitPicker");
        // The stored minutes times 60000 give the start time in milliseconds since midnight, which
        // is handed to the picker as its initial value. For example, 450 (7:30) becomes
        // 27,000,000, well within int range.
        long lastAlarmTime = AppPrefs.getInt("Donotdisturbfrom", 0) * 60000;
        // The show call casts PhoneActivity.currentContext to Activity, so that context must be an
        // Activity when the label is tapped, or a ClassCastException is thrown.
        f.a(new f.c_2() {
            @Override
            public void a(RadialPickerLayout visible, int hourOfDay, int minute, int second) {
                AppPrefs.logInt(logTag, "hourOfDay", hourOfDay);
                AppPrefs.logInt(logTag, "minute", minute);
                AppPrefs.logInt(logTag, "second", second);

                // Seconds are logged but dropped, so 7:30 is stored as 450. The change is then
                // reported with its type and key, and updateTimes redraws both labels from the
                // stored values.
                AppPrefs.putInt("Donotdisturbfrom", hourOfDay * 60 + minute);
                AppPrefs.notifySettingChanged("Int", "Donotdisturbfrom");
                updateTimes();
            }
        }, lastAlarmTime, true, R.string.starttime, "", false).show(((Activity)PhoneActivity.currentContext).getFragmentManager(), "");
    }

    private void pickToTime() {
        AppPrefs.logString(logTag, "setTimeInitPicker", "setTimeInitPicker");
        // The end time is converted the same way: the stored minutes times 60000 give the picker's
        // initial time in milliseconds.
        long lastAlarmTime = AppPrefs.getInt("Donotdisturbto", 0) * 60000;
        f.a(new f.c_2() {
            @Override
            public void a(RadialPickerLayout visible, int hourOfDay, int minute, int second) {
                AppPrefs.logInt(logTag, "hourOfDay", hourOfDay);
                AppPrefs.logInt(logTag, "minute", minute);
                AppPrefs.logInt(logTag, "second", second);

                // The end time is saved as hourOfDay*60+minute with seconds dropped, so 22:45 is
                // stored as 1365 before the change is reported and the labels are redrawn.
                AppPrefs.putInt("Donotdisturbto", hourOfDay * 60 + minute);
                AppPrefs.notifySettingChanged("Int", "Donotdisturbto");
                updateTimes();
            }
        }, lastAlarmTime, true, R.string.endtime, "", false).show(((Activity)PhoneActivity.currentContext).getFragmentManager(), "");
    }

}
