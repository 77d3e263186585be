package internet.result;

/**
 * The outcome of one request as handed to a parser beside its response.
 */
public class Result {
}
