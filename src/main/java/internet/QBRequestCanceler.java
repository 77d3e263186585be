package internet;

import internet.server.Performer;

/**
 * Handed back for a started request: cancel() stops it, and its callback is then not called.
 */
public class QBRequestCanceler {

    private final Performer performer;

    public QBRequestCanceler(Performer performer) {
        this.performer = performer;
    }

    public void cancel() {
        performer.cancel();
    }
}
