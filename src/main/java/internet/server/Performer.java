package internet.server;

import internet.PerformProcessor;
import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

/**
 * Something that runs one request, synchronously or in the background.
 */
public interface Performer {

    void performAsync(QBEntityCallback callback);

    void performFileAsync(QBEntityCallback callback);

    Object perform() throws QBResponseException;

    Object convertTo(PerformProcessor processor);

    void cancel();

    boolean isCanceled();
}
