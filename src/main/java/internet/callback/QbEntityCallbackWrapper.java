/*
 * Null-tolerant adapter around an entity callback: it passes each result or error on unchanged,
 * with the same bundle, and drops it when no callback was given.
 */
package internet.callback;

import android.os.Bundle;

import internet.exception.QBResponseException;

/**
 * Forwards both results to the wrapped callback, which may be null.
 */
public class QbEntityCallbackWrapper<T> implements QBEntityCallback<T> {

    /**
     * Protected, so subclasses can reach the wrapped callback; it may be null.
     */
    protected final QBEntityCallback<T> callback;

    public QbEntityCallbackWrapper(QBEntityCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result, Bundle params) {
        if (callback != null) {
            callback.onSuccess(result, params);
        }
    }

    @Override
    public void onError(QBResponseException error, Bundle params) {
        if (callback != null) {
            callback.onError(error, params);
        }
    }
}
