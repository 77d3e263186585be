package internet.request;

/**
 * The builder of GET list requests: limit and skip.
 */
public class QBRequestGetBuilder extends QBLimitedRequestBuilder {
}
