/*
 * An alert titled AppInfo showing the given text, whose OK button has no listener and so only
 * dismisses it.
 */
package com.ly.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AppInfoDialog extends AlertDialog {
    public AppInfoDialog(Activity activity, String appInfo) {
        super(activity);
        setTitle("AppInfo");
        setMessage(appInfo);
        setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
    }
}
