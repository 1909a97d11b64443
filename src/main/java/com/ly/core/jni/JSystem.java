/*
 * Native notifications for foreground, background, and entering the launch or main scene.
 */
package com.ly.core.jni;

public class JSystem {
    public static native void nativeOnBecameForeground();

    public static native void nativeOnBecameBackground();

    public static native void nativeOnEnterLaunchScene();

    public static native void nativeOnEnterMainScene();
}
