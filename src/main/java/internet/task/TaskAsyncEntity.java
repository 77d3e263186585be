package internet.task;

import internet.callback.QBEntityCallback;

/**
 * A task run in the background that reports to an entity callback.
 */
public interface TaskAsyncEntity {

    void setEntityCallback(QBEntityCallback callback);

    void performTaskAsync(QBEntityCallback callback);

    void cancel();

    boolean isCanceled();
}
