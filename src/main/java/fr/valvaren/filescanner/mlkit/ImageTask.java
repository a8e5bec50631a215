package fr.valvaren.filescanner.mlkit;

import android.os.Handler;
import android.util.Log;

import fr.valvaren.filescanner.document.DocumentPage;

/**
 * Base for work on a page image that runs on a Handler and reports one result through a callback.
 * start posts execute to the handler. The subclass must end by calling succeed or fail, possibly
 * later from another callback. Each of these calls the callback and then finish, which clears
 * running, logs timings and calls onComplete. The running and interrupted flags decide whether a
 * result is still delivered.
 */
public abstract class ImageTask {
    public interface ImageTaskCallback {
        void onSuccess(ImageTask task);

        void onFailure(ImageTask task);
    }

    protected DocumentPage page;
    protected ImageTaskCallback callback;
    protected Handler handler;

    private long execStartTime;
    private long taskStartTime;
    private long execEndTime;
    private long taskEndTime;

    /**
     * Set only inside the posted runnable, so it is false between start and the handler running
     * the task.
     */
    protected boolean running = false;
    private boolean interrupted = false;

    ImageTask(DocumentPage page, ImageTaskCallback callback, Handler handler) {
        this.callback = callback;
        this.page = page;
        this.handler = handler;
    }

    protected abstract void execute();

    public boolean isRunning() {
        return this.running;
    }

    protected void fail() {
        // Dropped when the task is not running, such as a second result after finish, or after
        // interrupt; then neither the callback nor onComplete runs.
        if (!running || interrupted) {
            Log.d("ImageTask", "Task interrupted");
            return;
        }

        taskEndTime = System.currentTimeMillis();

        if (callback != null) {
            this.callback.onFailure(this);
        }
        this.finish();
    }

    protected abstract void onComplete();

    public void start() {
        execStartTime = System.currentTimeMillis();

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                taskStartTime = System.currentTimeMillis();
                ImageTask.this.running = true;
                try {
                    execute();
                }
                catch (Exception e) {
                    Log.w("ImageTask", "Unhandled exception: " + Log.getStackTraceString(e));
                    fail();
                }
            }
        });

        // Marks only the end of posting; execute runs later on the handler's thread.
        execEndTime = System.currentTimeMillis();
    }

    public void interrupt() {
        // Does not stop execute; it only makes later succeed and fail calls return early.
        interrupted = true;
        Log.d("ImageTask", "INTERRUPTED");
    }

    protected void succeed() {
        if (!running || interrupted) {
            Log.d("ImageTask", "Task interrupted");
            return;
        }

        taskEndTime = System.currentTimeMillis();

        if (callback != null) {
            this.callback.onSuccess(this);
        }
        this.finish();
    }

    private void finish() {
        running = false;
        long done = System.currentTimeMillis();
        // exec values measure the start call, task values run from the handler starting the task
        // to its result, and callback is the time spent after taskEndTime in the callback.
        Log.d("ImageTask", "Execution time: exec_start=" + execStartTime + " exec_end=" + execEndTime
            + " task_start=" + taskStartTime + " task_end=" + taskEndTime + " total=" + done
            + " exec_total=" + (execEndTime - execStartTime) + " task_total=" + (taskEndTime - taskStartTime)
            + " exec_to_task=" + (taskStartTime - execStartTime) + " callback=" + (done - taskEndTime));
        this.onComplete();
    }
}
