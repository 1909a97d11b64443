package com.lygame.framework.utils;

import android.app.Activity;

// The game's update hook, as a game would supply it.
public class AppUpdateUtil {
    public static Activity updated;

    public static void doUpdate(Activity activity) {
        updated = activity;
    }
}
