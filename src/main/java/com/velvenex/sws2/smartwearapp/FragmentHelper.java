package com.velvenex.sws2.smartwearapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The page that PhoneActivity.showFragment puts into fragment_content for a name
 * ("notifications", "settings"); the name is its "name" argument.
 */
public class FragmentHelper extends Fragment {

    public static FragmentHelper newInstance(String name) {
        FragmentHelper fragment = new FragmentHelper();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        fragment.setArguments(arguments);
        return fragment;
    }
}
