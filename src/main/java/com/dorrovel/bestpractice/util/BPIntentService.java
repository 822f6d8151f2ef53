package com.dorrovel.bestpractice.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * An IntentService whose worker thread comes from {@link #createHandlerThread()}, so that a
 * subclass can choose the thread's priority. The intents are handled one at a time, in the order
 * they were started, by onHandleIntent on that thread; the service stops itself when the last
 * one is done.
 */
public abstract class BPIntentService extends Service {
    protected String mName;
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
            // stopSelf(startId) stops the service only if startId is the latest start received, so
            // an intent started while this one ran keeps the service alive.
            stopSelf(msg.arg1);
        }
    }

    /**
     * @param name names the worker thread, for debugging.
     */
    public BPIntentService(String name) {
        super();
        mName = name;
    }

    /**
     * The worker thread, not yet started.
     */
    public HandlerThread createHandlerThread() {
        return new HandlerThread("IntentService[" + mName + "]");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = createHandlerThread();
        // The thread must be started first; getLooper waits for a started thread to prepare its
        // looper.
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        // Intents still queued when the process is killed are not delivered again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting drops messages still queued, so intents not yet handled are lost.
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread, one intent at a time.
     */
    protected abstract void onHandleIntent(Intent intent);
}
