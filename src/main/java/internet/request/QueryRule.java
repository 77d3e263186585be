package internet.request;

/**
 * A rule with an operator (uri), such as "push_all" on "occupants_ids". As an update parameter its
 * key is "uri[paramName]"; as a GET parameter it is "paramName[uri]".
 */
public class QueryRule extends GenericQueryRule {

    private final String uri;

    public QueryRule(String uri, String paramName, Object value) {
        super(paramName, value);
        this.uri = uri;
    }

    public String getRuleAsRequestParamGetQuery() {
        return paramName + "[" + uri + "]";
    }

    public String getRuleAsRequestValue() {
        return value.toString();
    }

    public String getRulesAsRequestParamUpdateQuery() {
        return uri + "[" + paramName + "]";
    }
}
