package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the AsyncJob library: runs a job on a given executor, or on the main thread.
 */
public class AsyncJob {

    public interface OnBackgroundJob {

        void doOnBackground();
    }

    public interface OnMainThreadJob {

        void doInUIThread();
    }

    public static void doInBackground(final OnBackgroundJob job, ExecutorService executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                job.doOnBackground();
            }
        });
    }

    /** Posts the job to the main looper. */
    public static void doOnMainThread(final OnMainThreadJob job) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                job.doInUIThread();
            }
        });
    }
}
