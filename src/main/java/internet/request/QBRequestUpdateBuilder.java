package internet.request;

/**
 * Update rules: pushAll adds the values to a list field, pullAll removes them.
 */
public class QBRequestUpdateBuilder extends QBRequestBuilder {

    public QBRequestUpdateBuilder pushAll(String field, Object... values) {
        addRule(new QueryMultiRequestRule("push_all", field, values));
        return this;
    }

    public QBRequestUpdateBuilder pullAll(String field, Object... values) {
        addRule(new QueryMultiRequestRule("pull_all", field, values));
        return this;
    }
}
