/*
 * Lets the user choose which parts of a notification are spoken aloud, namely the app, the title
 * and the text, through three switches bound to one SpeakAloudSettings object. The settings must
 * be supplied before the view is built, because onCreateView reads the starting state of every
 * switch from them. Each click writes the new switch state straight into that object. The settings
 * are saved to AppPrefs only when OK is pressed, through saveSpeakAloudSettings, just before the
 * dialog is dismissed.
 */
package com.velvenex.sws2.link.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import com.velvenex.sws2.link.settings.SpeakAloudSettings;
import com.velvenex.sws2.smartwearapp.AppPrefs;
import com.velvenex.sws2.smartwearapp.R;

public class SpeakAloudDialog extends DialogFragment {

    String              logTag = "SetSpeakAloudDialog";

    private SpeakAloudSettings  settings;
    private Switch      appSwitch;
    private Switch      titleSwitch;
    private Switch      textSwitch;

    /**
     * The settings are set directly on the instance and are not read from fragment arguments. A
     * dialog built without this method or setSettings has null settings, and onCreateView then
     * fails at its first isSpeakAppEnabled call.
     */
    public static SpeakAloudDialog newInstance(SpeakAloudSettings settings) {
        SpeakAloudDialog dialog = new SpeakAloudDialog();
        dialog.setSettings(settings);
        return dialog;
    }

    public void setSettings(SpeakAloudSettings settings) {
        this.settings = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_setspeakaloud, null);

        appSwitch = (Switch)view.findViewById(R.id.speakapp);
        appSwitch.setChecked(settings.isSpeakAppEnabled());
        // Click listeners run after the switch has toggled, so isChecked returns the new state.
        // The same pattern holds for the title and text switches below.
        appSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setSpeakAppEnabled(appSwitch.isChecked());
            }
        });

        titleSwitch = (Switch)view.findViewById(R.id.speaktitle);
        titleSwitch.setChecked(settings.isSpeakTitleEnabled());
        titleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setSpeakTitleEnabled(titleSwitch.isChecked());
            }
        });

        textSwitch = (Switch)view.findViewById(R.id.speaktext);
        textSwitch.setChecked(settings.isSpeakTextEnabled());
        textSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setSpeakTextEnabled(textSwitch.isChecked());
            }
        });

        ((TextView)view.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is the only place in this dialog where the edited settings are
                // saved, and it saves them before closing.
                AppPrefs.saveSpeakAloudSettings(settings);
                dismiss();
            }
        });

        return view;
    }

}
