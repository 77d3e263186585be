package internet.task;

/**
 * A task run on the caller's thread.
 */
public interface TaskSync {

    Object execute();

    void cancel();

    boolean isCanceled();
}
