/*
 * Shows a one-slider dialog for watch brightness, which is stored as a raw value from 0 to 255 and
 * shown as a percent. onCreateView inflates the shared slider layout, keeping that layout's own
 * title. It then calls initViews to wire the bar and set its maximum, loadLevel to read the stored
 * value, and updateUi to show it; the maximum must be set before the progress. Each drag by the
 * user stores the raw value through AppPrefs.setWatchBrightness and refreshes the percent label.
 */
package com.velvenex.sws2.link.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.velvenex.sws2.smartwearapp.AppPrefs;
import com.velvenex.sws2.smartwearapp.PhoneActivity;
import com.velvenex.sws2.smartwearapp.R;

import java.util.ArrayList;
import java.util.List;

public class BrightnessDialog extends DialogFragment implements OnSeekBarChangeListener {

    String          logTag = "SetBrightnessDialog";

    private Activity        activity;
    Context                 context;
    View                    rootView;

    Boolean                 created = false;
    SeekBar                 seekBar;
    TextView                levelText;
    int                     level;

    List<RelativeLayout>    rows = new ArrayList<>();

    public static BrightnessDialog newInstance(Activity activity) {
        BrightnessDialog dialog = new BrightnessDialog();
        dialog.setActivity(activity);
        return dialog;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the window's content is set, which is why
        // this call comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        created = true;

        rootView = inflater.inflate(R.layout.dialog_luminositycontrol_sws2, null);
        // This context is used only by the log call in onProgressChanged.
        context = PhoneActivity.activityContext;

        initViews();
        loadLevel();
        updateUi();

        return rootView;

    }

    /**
     * The maximum is 255, so progress is the raw brightness and not a percent. The "seekbar" tag
     * is what onProgressChanged checks.
     */
    public void initViews() {
        levelText  = (TextView)rootView.findViewById(R.id.tonlevel);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(255);
        seekBar.setTag("seekbar");
    }

    /**
     * If nothing has been stored yet, the level defaults to 255, which is full brightness and
     * shows as 100%.
     */
    private void loadLevel() {

        level = AppPrefs.getInt("WatchBrightness", 255);

    }

    /**
     * The label truncates the percent toward zero, so a level of 128 gives 128/255*100 = 50.19,
     * shown as 50%. setProgress here is not driven by the user, so nothing is written back.
     */
    private void updateUi() {
        seekBar.setProgress(level);
        // brightness 0..255 shown as percent
        levelText.setText("" + (int)(((float)level / 255f) * 100) + "%");
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppPrefs.logWithContext(context, logTag, "progress fromUser", fromUser);

        // Changes made from code, such as the one in updateUi, are only logged and never saved.
        if(fromUser) {
            // The cast assumes a String tag. Only "seekbar" is set, and any other tag is ignored.
            switch((String) seekBar.getTag()) {
                case "seekbar":
                    this.level = progress;
                    // The same truncating formula as updateUi is used, so the label matches in
                    // both places; progress 64 shows as 25%.
                    levelText.setText("" + (int)(((float)progress / 255f) * 100) + "%");
                    AppPrefs.setWatchBrightness(level);
                    break;
            }
        }
    }

    /**
     * These bodies are empty because the interface requires them, and saving already happens on
     * each change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
