/*
 * Keeps the outcome of one asynchronous SDK call. Either callback stores its result or error with
 * the params bundle and then sets done. await blocks in Await.until until done is true, so the
 * test can read the fields.
 */
package testutil;

import android.os.Bundle;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

/**
 * A callback that keeps what it got.
 */
public class Result<T> implements QBEntityCallback<T> {
    public volatile T value;
    public volatile QBResponseException error;
    public volatile Bundle bundle;
    public volatile boolean done;

    @Override
    public void onSuccess(T result, Bundle params) {
        value = result;
        bundle = params;
        // done is written last, so a thread that sees it true through the volatile read also sees
        // value and bundle.
        done = true;
    }

    @Override
    public void onError(QBResponseException e, Bundle params) {
        error = e;
        bundle = params;
        done = true;
    }

    public Result<T> await() {
        Await.until(() -> done);
        return this;
    }
}
