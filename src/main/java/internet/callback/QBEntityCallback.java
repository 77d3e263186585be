package internet.callback;

import android.os.Bundle;

import internet.exception.QBResponseException;

/**
 * Receives the parsed result of a request, or its error. Both get the query's bundle.
 */
public interface QBEntityCallback<T> {

    void onSuccess(T result, Bundle params);

    void onError(QBResponseException error, Bundle params);
}
