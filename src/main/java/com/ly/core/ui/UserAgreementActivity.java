/*
 * Shows one bundled HTML page, the user agreement or the privacy policy, in a WebView that fills
 * the activity; the static openers pass the page's asset URL as an extra that onCreate loads.
 */
package com.ly.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class UserAgreementActivity extends Activity {
    private static final String EXTRA_URL = "url";

    public static void openUserAgreement(Context context) {
        open(context, "file:///android_asset/lywx/UserAgreement.html");
    }

    public static void openPrivacyPolicy(Context context) {
        open(context, "file:///android_asset/lywx/PrivacyPolicy.html");
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(context, UserAgreementActivity.class).putExtra(EXTRA_URL, url);
        // An activity can't be started from a non-activity context without NEW_TASK; the test
        // checks the flag when the application is passed.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
