package com.ly.core.sys;

import com.ly.core.utils.Logger;

public class SystemHooker {
    /**
     * Logs each uncaught exception, then hands it to the handler that was there before.
     */
    public static void init() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Logger.i(e);
                if (previous != null)
                    previous.uncaughtException(thread, e);
            }
        });
    }
}
