package internet.callback;

/**
 * Whole-percent progress of an upload or download; tag names the request (a message id).
 */
public interface QBProgressCallback {

    void onProgressUpdate(int percent, String tag);
}
