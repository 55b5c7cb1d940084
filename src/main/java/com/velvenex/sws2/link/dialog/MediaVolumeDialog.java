/*
 * Shows a one-slider dialog for the watch media volume, on a scale of 0 to 100 percent.
 * onCreateView inflates the shared slider layout and then runs three steps in order. initViews
 * wires the bar and sets its maximum, loadLevel reads the stored fraction into level, and updateUi
 * pushes level into the bar and the label. The maximum has to be set before the progress, or
 * values above the bar's previous maximum would be clamped. After that, each drag by the user
 * updates level and the label, and passes the new percent to AppPrefs.setWatchMediaLevel.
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

public class MediaVolumeDialog extends DialogFragment implements OnSeekBarChangeListener {

    String          logTag = "SetRingVolumeDialog";

    private Activity        activity;
    Context                 context;
    View                    rootView;

    Boolean                 created = false;
    SeekBar                 seekBar;
    TextView                levelText;
    int                     level;

    List<RelativeLayout>    rows = new ArrayList<>();

    public static MediaVolumeDialog newInstance(Activity activity) {
        MediaVolumeDialog dialog = new MediaVolumeDialog();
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
     * Replaces the title of the shared layout with the media string. The "seekbar" tag set here is
     * the value that onProgressChanged switches on.
     */
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.watchmediavolume);
        levelText  = (TextView)rootView.findViewById(R.id.tonlevel);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setMax(100);
        seekBar.setTag("seekbar");
    }

    /**
     * The stored string is parsed and truncated toward zero, so "0.5" becomes 50. A missing key
     * falls back to "0" and gives 0. Text that is not a number makes Float.parseFloat throw
     * NumberFormatException.
     */
    private void loadLevel() {

        // stored as a fraction, shown as percent
        level = (int)(Float.parseFloat(AppPrefs.getString("WatchMedialevel", "0")) * 100f);

    }

    /**
     * setProgress here reports fromUser as false, so onProgressChanged does not save the loaded
     * value again.
     */
    private void updateUi() {
        seekBar.setProgress(level);
        levelText.setText("" + level + "%");
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AppPrefs.logWithContext(context, logTag, "progress fromUser", fromUser);

        // Changes made from code, such as setProgress in updateUi, arrive with fromUser false and
        // are only logged.
        if(fromUser) {
            // The cast assumes the tag is a String. initViews sets only "seekbar", and any other
            // tag would simply be ignored.
            switch((String) seekBar.getTag()) {
                case "seekbar":
                    this.level = progress;
                    levelText.setText("" + progress + "%");
                    AppPrefs.setWatchMediaLevel(level);
                    break;
            }
        }
    }

    /**
     * These bodies are empty because the listener interface requires them, and each change is
     * already saved in onProgressChanged as it happens.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
