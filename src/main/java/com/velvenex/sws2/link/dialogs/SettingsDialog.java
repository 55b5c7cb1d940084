/*
 * Shows a titled dialog and reports through OnChangeListener when the user presses OK. The
 * listener comes in through newInstance and is kept in a plain field.
 */
package com.velvenex.sws2.link.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velvenex.sws2.smartwearapp.R;

/**
 * The settings dialog; closing it with OK tells the listener that the settings changed.
 */
public class SettingsDialog extends DialogFragment {

    public interface OnChangeListener {
        void onChanged();
    }

    private OnChangeListener listener;

    public static SettingsDialog newInstance(OnChangeListener listener) {
        SettingsDialog dialog = new SettingsDialog();
        // The listener lives only in this object's field, not in the fragment's arguments bundle.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the only place the listener is called, so closing the dialog any
                        // other way does not notify it.
                        listener.onChanged();
                    }
                })
                .create();
    }
}
