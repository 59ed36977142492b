/*
 * Runs Runnables in order on one dedicated background HandlerThread. The constructor starts the
 * thread and binds a Handler to its Looper. post and cannel queue and remove tasks, and release
 * drops everything still pending and stops the loop.
 */
package com.sankuai.xm.meetingsdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import unnamed.ProtoLog;

public class MeetingWorker {
    private HandlerThread mThread = null;
    private Looper mLooper = null;

    private Handler mHandler = null;

    public MeetingWorker() {
        mThread = new HandlerThread("MeetingWorker");
        mThread.start();
        // getLooper blocks until the started thread has prepared its Looper, so the Handler below
        // is valid as soon as the constructor returns.
        mLooper = mThread.getLooper();

        mHandler = new Handler(mLooper);
    }

    public void promotePriority() {
        // setThreadPriority(int) changes the priority of whichever thread calls this method, not
        // necessarily the worker thread; lower values mean higher priority.
        android.os.Process.setThreadPriority(-16);
    }


    /**
     * Failures while posting are logged and swallowed, so callers get no signal that a task was
     * not queued.
     */
    public void post(Runnable task) {
        try {
            mHandler.post(task);
        } catch (Exception e) {
            ProtoLog.error("MeetingWorker.post, e=" + e.getMessage());
        }
    }

    public void post(Runnable task, int delayMillis) {
        try {
            mHandler.postDelayed(task, delayMillis);
        } catch (Exception e) {
            ProtoLog.error("MeetingWorker.post, e=" + e.getMessage());
        }
    }

    /**
     * Only removes the task if it is still waiting in the queue; a run already in progress is not
     * stopped.
     */
    public void cannel(Runnable task) {
        mHandler.removeCallbacks(task);
    }

    public void release() {
        ProtoLog.info("MeetingWorker.release.");
        if (mLooper != null && mThread != null && mHandler != null) {
            try {
                // Pending tasks are cleared before quit, so no queued work runs after release
                // begins.
                mHandler.removeCallbacksAndMessages(null);
                mLooper.quit();
                mThread.interrupt();
                ProtoLog.info("MeetingWorker.release, done.");
            } catch (Exception e) {
                ProtoLog.error("MeetingWorker.release, e=" + e.getMessage());
            }
        }
    }
}
