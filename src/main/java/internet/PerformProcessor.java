package internet;

import internet.server.Performer;

/**
 * Turns a performer into another object (see Performer.convertTo).
 */
public interface PerformProcessor {
    Object process(Performer performer);
}
