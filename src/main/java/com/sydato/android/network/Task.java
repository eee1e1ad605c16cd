package com.sydato.android.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: onPreExecute on the calling thread, execute() off the main thread, then
 * onPostExecute() on the main looper with getResult() holding what execute() returned.
 */
public abstract class Task<T> {
    private static final ExecutorService sParallelExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService sSerialExecutor = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private T mResult;

    /**
     * Thrown by execute() to stop the task; onPostExecute is then not called.
     */
    public static class Cancelled extends Exception {
    }

    protected void onPreExecute() {
    }

    protected abstract T execute() throws Cancelled;

    protected abstract void onPostExecute();

    public T getResult() {
        return mResult;
    }

    public void queue() {
        run(sParallelExecutor);
    }

    public void queueSerial() {
        run(sSerialExecutor);
    }

    private void run(ExecutorService executor) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mResult = execute();
                } catch (Cancelled cancelled) {
                    return;
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        });
    }
}
