/*
 * Runs download tasks one at a time on its own Looper, in enqueue order, and counts queued and
 * finished tasks. After each task it notifies the listener, which can compare the two counts and
 * call requestStop. The quit request is posted to the same queue, so it runs only after the tasks
 * already waiting.
 */
package pt.fenvenor.viewsminimal.i18n.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import pt.fenvenor.viewsminimal.i18n.globals.TPI18nGlobals;

public class TPI18nDownloadThread extends Thread {
    public interface TPI18nDownloadThreadListener {
        void handleDownloadThreadUpdate();
    }

    private final TPI18nDownloadThreadListener listener;

    private Handler handler;
    private int totalQueued;
    private int totalCompleted;

    public TPI18nDownloadThread(TPI18nDownloadThreadListener aListener) {
        this.listener = aListener;
    }

    @Override
    public void run() {
        try {
            Looper.prepare();

            totalQueued = 0;
            totalCompleted = 0;

            Log.i(TPI18nGlobals.TAG, "TPI18nDownloadThread entering the loop");

            this.handler = new Handler();

            Looper.loop();

            Log.i(TPI18nGlobals.TAG, "TPI18nDownloadThread exiting gracefully");
        } catch (Throwable e) {
            Log.e(TPI18nGlobals.TAG, "TPI18nDownloadThread halted due to an error", e);
        }
    }

    public synchronized void requestStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TPI18nGlobals.TAG, "DownloadThread loop quitting by request");

                // myLooper is this thread's looper here, because the Runnable executes on it.
                Looper.myLooper().quit();
            }
        });
    }

    public synchronized void enqueue(final TPI18nDownloadTask task) {
        try {
            // Wait up to a second so the looper thread can create its handler
            wait(1000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Run the task
                    try {
                        task.run();
                    } finally {
                        // Count the task as completed even if it throws
                        synchronized (TPI18nDownloadThread.this) {
                            // This increment synchronizes on the same monitor that enqueue holds.
                            // It therefore cannot land before the matching totalQueued++, and the
                            // completed count stays at or below the queued count.
                            totalCompleted++;
                        }
                        signalUpdate();
                    }
                }
            });
        } catch (InterruptedException e) {
            Log.d(TPI18nGlobals.TAG, "Waiting didn't work!!");
            e.printStackTrace();
        }

        totalQueued++;
    }

    public synchronized int getTotalQueued() {
        return totalQueued;
    }

    public synchronized int getTotalCompleted() {
        return totalCompleted;
    }

    private void signalUpdate() {
        if (listener != null) {
            // Runs on the looper thread after each task, outside the monitor.
            listener.handleDownloadThreadUpdate();
        }
    }
}
