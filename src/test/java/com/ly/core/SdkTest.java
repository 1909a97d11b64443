package com.ly.core;

import com.ly.example.ExamplePlugin;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric makes a new ExampleApp for each test but keeps the process-wide SdkManager within a
 * test class: this drops it after each test, as a new process would, so that each test's app inits anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    static SdkManager newSdk() throws Exception {
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ExamplePlugin.created = 0;
        return SdkManager.getInstance();
    }

    @After
    public void dropSdk() throws Exception {
        newSdk();
    }
}
