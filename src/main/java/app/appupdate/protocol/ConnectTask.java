/*
 * Runnable that takes the client's lock, registers a pending completion source with the client and
 * counts the connection. It then asks the client to connect and run the next task. Holding the
 * lock keeps registration and connection in one step against other callers.
 */
package app.appupdate.protocol;

import app.tasks.CompletionSource;

public final class ConnectTask extends TaskRunnable {

    public final ServiceClient client;

    public final CompletionSource pendingSource;

    public final TaskRunnable nextTask;

    /**
     * The first source becomes the base class's failure target. The second is the one registered
     * with the client.
     */
    public ConnectTask(ServiceClient taskInFlight, CompletionSource tcs, CompletionSource tcs1, TaskRunnable nextTask) {

        super(tcs);
        this.client = taskInFlight;
        this.pendingSource = tcs1;
        this.nextTask = nextTask;
    }

    @Override
    public final void execute() {
        synchronized (ServiceClient.getLock(this.client)) {
            ServiceClient.addCompletionSource(this.client, this.pendingSource);
            // getAndIncrement returns the count before incrementing, so any value above zero means
            // an earlier caller got here first. The log is only informational, and connectAndRun
            // still runs.
            if (ServiceClient.getConnectCount(this.client).getAndIncrement() > 0) {
                ServiceClient.getLogger(this.client).log("Already connected to the service.");
            }
            ServiceClient.connectAndRun(this.client, this.nextTask);
        }
    }
}
