/*
 * Declares the native init and update calls and, in Internal, holds init runnables until the SDK
 * may init; both Internal methods lock the same class, so a registration never interleaves with a
 * flush.
 */
package com.ly.core.jni;

import com.ly.core.SdkManager;
import com.ly.core.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class JSdk {
    public static native void nativeInit(int sdkThreadHandType);

    public static native void nativeUpdate();

    public static class Internal {
        public interface RequestApiCallback {
        }

        private static final List<Runnable> onEnableInitSdkRunnables = new ArrayList<>();

        public static synchronized void regOnEnableInitSdk(Runnable runnable) {
            SdkManager sdkManager = SdkManager.getInstance();
            // Runs at once when agreement isn't required or already given; otherwise queues until
            // onEnableInitSdk.
            if (!sdkManager.isSdkMustAgreeUserAgreement() || sdkManager.isAgreeUserAgreement()) {
                ThreadUtil.runOnMainThread(runnable);
            } else {
                onEnableInitSdkRunnables.add(runnable);
            }
        }

        /**
         * Called by the native core once the SDK may init.
         */
        public static synchronized void onEnableInitSdk() {
            for (Runnable runnable : onEnableInitSdkRunnables) {
                ThreadUtil.runOnMainThread(runnable);
            }
            // Cleared after posting so no runnable is handed out twice.
            onEnableInitSdkRunnables.clear();
        }
    }
}
