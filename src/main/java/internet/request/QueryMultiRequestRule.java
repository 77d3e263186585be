/*
 * Query rule carrying several values for one parameter, which it joins into repeated name=value
 * pairs.
 */
package internet.request;

import internet.RestMethod;

public class QueryMultiRequestRule extends QueryRule {

    private final String paramName;
    private RestMethod method;
    Object[] values;

    public QueryMultiRequestRule(String uri, String paramName, Object... values) {
        // The first value seeds the parent rule, so at least one value is required; an empty array
        // throws ArrayIndexOutOfBoundsException.
        super(uri, paramName, values[0]);
        this.paramName = paramName;
        this.values = values;
    }

    @Override
    public String getRuleAsRequestParamGetQuery() {
        method = RestMethod.GET;
        return super.getRuleAsRequestParamGetQuery();
    }

    @Override
    public String getRuleAsRequestValue() {
        StringBuilder resultBuilder = new StringBuilder();
        for (Object value : values) {
            resultBuilder.append(value.toString()).append('&').append(getRulesAsRequestParamUpdateQuery()).append('=');
        }

        // With values a and b and parameter text K, the loop builds a&K=b&K=, and cutting at the
        // last ampersand leaves a&K=b.
        int lastIndexOfAmpersand = resultBuilder.lastIndexOf("&");
        if (lastIndexOfAmpersand != -1) {
            return resultBuilder.substring(0, lastIndexOfAmpersand);
        }

        return resultBuilder.toString();
    }
}
