/*
 * Adapts a synchronous task and an asynchronous task to the Performer interface, remembering which
 * kind was last started so that cancel and isCanceled go to that task.
 */
package internet.rest;

import internet.PerformProcessor;
import internet.callback.QBEntityCallback;
import internet.server.Performer;
import internet.task.TaskAsyncEntity;
import internet.task.TaskSync;

public class PerformerTaskWrapper implements Performer {

    public static final int SYNC_TYPE_EXECUTED = 1;
    public static final int ASYNC_TYPE_EXECUTED = 2;

    /**
     * Zero until a perform method runs; any value other than SYNC_TYPE_EXECUTED, including zero,
     * routes cancel and isCanceled to the async task.
     */
    private int executionType;
    private TaskSync syncTask;
    private TaskAsyncEntity asyncTask;


    public PerformerTaskWrapper(TaskSync syncTask, TaskAsyncEntity asyncTask) {
        this.syncTask = syncTask;
        this.asyncTask = asyncTask;
    }

    @Override
    public void performAsync(QBEntityCallback qbEntityCallback) {
        executionType = ASYNC_TYPE_EXECUTED;
        asyncTask.setEntityCallback(qbEntityCallback);
        asyncTask.performTaskAsync(qbEntityCallback);
    }

    @Override
    public void performFileAsync(QBEntityCallback qbEntityCallback) {
        executionType = ASYNC_TYPE_EXECUTED;
        asyncTask.setEntityCallback(qbEntityCallback);
        // Takes the same path as performAsync, so file transfers get no separate handling here.
        asyncTask.performTaskAsync(qbEntityCallback);
    }

    @Override
    public Object perform() {
        executionType = SYNC_TYPE_EXECUTED;
        return syncTask.execute();
    }

    @Override
    public Object convertTo(PerformProcessor processor) {
        // Hands this performer to the processor, which decides what it is converted into.
        return processor.process(this);
    }

    @Override
    public void cancel() {
        if (SYNC_TYPE_EXECUTED == executionType) {
            syncTask.cancel();
        } else { // async
            asyncTask.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        return SYNC_TYPE_EXECUTED == executionType ? syncTask.isCanceled() : asyncTask.isCanceled();
    }

}
