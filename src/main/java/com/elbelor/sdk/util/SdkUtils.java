package com.elbelor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread helpers of the SDK.
 */
public class SdkUtils {

    /**
     * The one thread that banner request flows run on, off the main thread.
     */
    private static final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts to the main thread, so the runnable starts after the caller has returned, even when the
     * caller is on the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs on the worker thread, in the order of the calls.
     */
    public static void runOnWorkerThread(Runnable runnable) {
        workerExecutor.execute(runnable);
    }
}
