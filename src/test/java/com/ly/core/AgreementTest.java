/*
 * Robolectric tests of the agreement flow: openUI opens the bundled agreement or privacy page, and
 * regOnEnableInitSdk holds init runnables until the user agrees, unless the config waives that.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ly.core.ui.UserAgreementActivity;
import com.ly.core.utils.AppInfoUtil;
import com.ly.example.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class AgreementTest extends SdkTest {
    /**
     * Checks the intent targets UserAgreementActivity, starts that page and returns the URL its
     * WebView loaded, the WebView being the content view's only child.
     */
    private String openedUrl(Intent intent) {
        assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void openUiShowsAgreementAndPrivacyPages() {
        SdkManager sdk = SdkManager.getInstance();
        sdk.openUI(RuntimeEnvironment.getApplication(), 1);
        // Idling runs anything openUI posted to the main looper before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Opened from the application context, so the page needs its own task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("file:///android_asset/lywx/UserAgreement.html", openedUrl(intent));

        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        sdk.openUI(game, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("file:///android_asset/lywx/PrivacyPolicy.html", openedUrl(shadowOf(game).getNextStartedActivity()));
    }

    @Test
    public void initWaitsForAgreementWhenTheGameRequiresIt() throws Exception {
        SdkManager sdk = SdkManager.getInstance();
        List<Thread> runs = new ArrayList<>();
        Runnable initSdk = () -> runs.add(Thread.currentThread());
        sdk.setUserAgreement(false);
        sdk.regOnEnableInitSdk(initSdk);
        ShadowLooper.idleMainLooper();
        // The example config requires agreement, so the runnable waits while it is withheld.
        assertTrue(runs.isEmpty());

        sdk.setUserAgreement(true);
        ShadowLooper.idleMainLooper();
        assertTrue(sdk.isAgreeUserAgreement());
        // Agreeing releases the queued runnable exactly once, on the main thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), runs);

        sdk.regOnEnableInitSdk(initSdk);
        // Already agreed, and the test runs on the main thread, so it runs inline without idling.
        assertEquals(2, runs.size());

        sdk.setUserAgreement(false);
        // Editing the shared config object waives the agreement rule for the rest of this test.
        AppInfoUtil.getAppConfig().put("APP_SdkMustUserAgreement", false);
        assertFalse(sdk.isSdkMustAgreeUserAgreement());
        sdk.regOnEnableInitSdk(initSdk);
        assertEquals(3, runs.size());
    }
}
