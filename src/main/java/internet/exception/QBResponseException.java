/*
 * Carries a request failure as an error code and a list of messages. The exception message is
 * those messages joined with ", ", and the single-message and list-only constructors use code 0.
 */
package internet.exception;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A failed request: the server's error code (or the HTTP status) and its messages.
 */
public class QBResponseException extends Exception {

    private final int errorCode;
    private final List<String> errors;

    public QBResponseException(String message) {
        this(0, Collections.singletonList(message));
    }

    public QBResponseException(List<String> errors) {
        this(0, errors);
    }

    public QBResponseException(int errorCode, List<String> errors) {
        super(TextUtils.join(", ", errors));
        this.errorCode = errorCode;
        // Copied, so later changes to the caller's list do not reach getErrors.
        this.errors = new ArrayList<>(errors);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<String> getErrors() {
        return errors;
    }
}
