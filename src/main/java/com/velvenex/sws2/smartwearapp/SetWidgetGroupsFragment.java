package com.velvenex.sws2.smartwearapp;

import android.support.v4.app.Fragment;

/**
 * A page that PhoneActivity.showFragment puts into fragment_content.
 */
public class SetWidgetGroupsFragment extends Fragment {
}
