package internet;

/**
 * The HTTP verbs a query can use; toString() gives the verb as HttpURLConnection takes it.
 */
public enum RestMethod {
    GET, POST, PUT, DELETE
}
