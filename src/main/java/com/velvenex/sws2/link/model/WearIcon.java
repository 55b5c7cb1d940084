package com.velvenex.sws2.link.model;

import android.content.Context;

import com.velvenex.sws2.smartwearapp.AppPrefs;

/**
 * One icon of the watch screen, by name, drawn in a colour ("#000000").
 */
public class WearIcon {

    private final String name;

    private final String color;

    public WearIcon(String name, String color) {
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    /** The text the icon shows: for "batterylevel" the watch battery level in %. */
    public String getText(Context context) {
        if (name.equals("batterylevel")) {
            return AppPrefs.getInt("WatchBatterylevel", 0) + "%";
        }
        return "";
    }
}
