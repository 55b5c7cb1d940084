package com.velvenex.sws2.smartwearapp;

import android.app.Activity;

/**
 * A screen that a command starts.
 */
public class EditIconActivity extends Activity {
}
