/*
 * Runs one job off the main thread. onPreExecute runs on the calling thread, doInBackground runs
 * on the instance's single worker thread, and onPostExecute is posted to the main looper with the
 * result.
 */
package com.multiplatform.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract public class BackgroundTask<Params, Progress, Result> {
    /**
     * Each task instance owns its own executor, shut down once its one run is handed over.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute(){

    }

    public final BackgroundTask<Params, Progress, Result> execute(final Params... params){
        onPreExecute();

        executor.execute(new Runnable() {
            @Override
            public void run() {

               final Result result = doInBackground(params);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // shutdown still lets the submitted job finish, but a second execute on the same instance
        // is rejected.
        executor.shutdown();
        return this;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result){

    }
}
