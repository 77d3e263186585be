package internet.exception;

/**
 * Thrown when the base service that holds the session token has not been created.
 */
public class BaseServiceException extends Exception {

    public BaseServiceException(String message) {
        super(message);
    }
}
