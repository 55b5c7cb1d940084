/*
 * A dialog fragment that shows the app name as its title and the welcome text, with an OK button
 * that closes it.
 */
package com.velvenex.sws2.link.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.velvenex.sws2.smartwearapp.R;

/**
 * The welcome text, shown on the first start.
 */
public class WelcomeDialog extends DialogFragment {

    public static WelcomeDialog newInstance() {
        return new WelcomeDialog();
    }

    /**
     * The OK button has no listener; AlertDialog closes itself on the click.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.welcometext)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
