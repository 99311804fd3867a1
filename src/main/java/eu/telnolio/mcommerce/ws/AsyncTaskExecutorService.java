/*
 * Gives subclasses an AsyncTask-style lifecycle on their own executor. execute posts to the main
 * thread to run onPreExecute, then runs doInBackground on a background thread, then posts
 * onPostExecute with its result back to the main thread. publishProgress likewise posts
 * onProgressUpdate to the main thread. shutDown stops the worker thread, after which isCancelled
 * reports true.
 */
package eu.telnolio.mcommerce.ws;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@SuppressWarnings("unchecked")
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    private ExecutorService executor;
    private volatile Handler handler;

    protected AsyncTaskExecutorService() {
        // One daemon worker per instance, so tasks on the same instance run one after another and
        // the thread does not keep the process alive.
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            }
        });
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        // The handler is created on first use and bound to the main looper, so every post lands on
        // the UI thread whichever thread calls.
        if (handler == null) {
            synchronized (AsyncTaskExecutorService.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params);

    protected void onProgressUpdate(Progress progress) {
    }

    protected abstract void onPostExecute(Result result);

    public void publishProgress(Progress progress) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(progress);
            }
        });
    }

    public void execute() {
        execute(null);
    }

    public void execute(Params params) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // If doInBackground throws, the exception ends this runnable and
                        // onPostExecute is never posted.
                        final Result result = doInBackground(params);
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                });
            }
        });
    }


    public void shutDown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public boolean isCancelled() {
        // shutdownNow interrupts a running task, but doInBackground has to check isCancelled
        // itself to stop early.
        return (executor == null || executor.isTerminated() || executor.isShutdown());
    }
}
