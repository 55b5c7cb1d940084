/*
 * A dialog fragment that shows the cloud-not-ready message with a single OK button.
 */
package com.velvenex.sws2.link.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.velvenex.sws2.smartwearapp.R;

/**
 * Says that the cloud is not ready yet.
 */
public class CloudDialog extends DialogFragment {

    public static CloudDialog newInstance() {
        return new CloudDialog();
    }

    /**
     * The button has no listener of its own, and AlertDialog closes itself when one of its buttons
     * is clicked.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cloudnotready)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
