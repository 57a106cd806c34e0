/*
 * Runnable base whose run calls the subclass's execute. Any Exception thrown is turned into a
 * failure on the optional completion source.
 */
package app.appupdate.protocol;

import app.tasks.CompletionSource;

public abstract class TaskRunnable implements Runnable {

    public final CompletionSource completionSource;

    /**
     * With no source, reportException does nothing, so exceptions from execute go unreported.
     */
    public TaskRunnable() {

        this.completionSource = null;
    }

    public TaskRunnable(CompletionSource completionSource) {

        this.completionSource = completionSource;
    }

    public final CompletionSource getCompletionSource() {
        return this.completionSource;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            reportException(e);
        }
    }

    public final void reportException(Exception exc) {
        CompletionSource completionSource = this.completionSource;
        if (completionSource != null) {
            completionSource.trySetException(exc);
        }
    }

}
