/*
 * Wraps a platform Dialog that shows the dialog_message layout without a title bar. Each setter
 * finds its view by id in that layout, changes it and returns this, so calls chain before show().
 */
package com.velvenex.sws2.smartwearapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A small dialog with a title, a message and one button; the setters chain.
 */
public class MessageDialog {

    private final Dialog dialog;

    public MessageDialog(Context context) {
        dialog = new Dialog(context);
        // A window feature must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
    }

    public MessageDialog setTitle(int title) {
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        return this;
    }

    public MessageDialog setMessage(int message) {
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        return this;
    }

    /**
     * Clicking the button does not close the dialog by itself; the listener has to call dismiss().
     * A later call replaces the earlier listener.
     */
    public MessageDialog setPositiveButton(int text, View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(R.id.ok);
        button.setText(text);
        button.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
