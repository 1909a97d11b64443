/*
 * Robolectric tests of SdkManager startup and lifecycle: native class registration, logging,
 * plugins, the signature check, activity and background tracking, the delayed game update on the
 * main scene, and chaining of the crash handler.
 */
package com.ly.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import com.ly.core.utils.Logger;
import com.ly.example.ExamplePlugin;
import com.ly.example.MainActivity;
import com.lygame.framework.utils.AppUpdateUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

public class SdkManagerTest extends SdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersNativeCoreAndCreatesSystemAndPlugins() {
        // Init publishes each such class as a system property lywx.cls.N holding its
        // slash-separated name, nested classes after a $.
        assertEquals("com/ly/core/jni/JSdk", System.getProperty("lywx.cls.2"));
        assertEquals("com/ly/core/bridge/AdsApi$LoadAdCallback", System.getProperty("lywx.cls.200"));
        assertTrue(Logger.isEnable);
        assertTrue(SdkManager.getInstance().isSdkMustAgreeUserAgreement());
        // ExampleApp's init created the one plugin named in the example config.
        assertEquals(1, ExamplePlugin.created);
    }

    @Test
    @Config(application = Application.class)
    public void signatureCheckLetsListedCertificateOnAndKillsOthers() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("0102030405")};
        // Cleared first so a later null proves init stopped before registering native classes.
        System.clearProperty("lywx.cls.2");
        SdkManager sdk = newSdk();
        sdk.isCheckSignature = true;
        sdk.init(app);
        // A signature not on the accepted list kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(System.getProperty("lywx.cls.2"));

        ShadowProcess.reset();
        info.signatures = new Signature[] {new Signature("6578616d706c65")};
        sdk = newSdk();
        sdk.isCheckSignature = true;
        sdk.init(app);
        // An accepted signature lets init go on and register the classes.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("com/ly/core/jni/JSdk", System.getProperty("lywx.cls.2"));
    }

    @Test
    public void tracksMainActivityAndBackground() {
        SdkManager sdk = SdkManager.getInstance();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertSame(activity, sdk.getCurrentActivity());
        assertSame(activity, sdk.getMainActivity());
        // setup resumed the activity, so it is current, main and in the foreground.
        assertFalse(sdk.isBackground);

        controller.pause().stop();
        assertTrue(sdk.isBackground);
        controller.destroy();
        // After destroy, neither a current nor a main activity remains.
        assertNull(sdk.getCurrentOrMainActivity());
    }

    @Test
    public void mainSceneCallsGameUpdateAfterThreeSeconds() {
        // Reset because the hook's field is static and outlives earlier tests.
        AppUpdateUtil.updated = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 2900 ms is too early; the next 100 ms reach the 3000 ms delay and the update hook gets
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(AppUpdateUtil.updated);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(activity, AppUpdateUtil.updated);
    }

    @Test
    public void crashHookHandsExceptionToPreviousHandler() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        // Installed before a fresh init, so the crash hook that init installs takes it as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        newSdk().init(app);
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // The hook hands the crash on exactly once.
        assertEquals(List.of(crash), seen);
    }
}
