/*
 * Keeps rules in the order they were added and writes them into a parameter map. An operator rule
 * becomes "paramName[uri]" with its value as a string, and a plain rule gives its own name and
 * value.
 */
package internet.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the rules of a request; fillParametersMap puts them as parameters.
 */
public class QBRequestBuilder {

    private final List<GenericQueryRule> rules = new ArrayList<>();

    public void addRule(String paramName, Object value) {
        rules.add(new GenericQueryRule(paramName, value));
    }

    protected void addRule(GenericQueryRule rule) {
        rules.add(rule);
    }

    public List<GenericQueryRule> getRules() {
        return rules;
    }

    public void fillParametersMap(Map parameters) {
        for (GenericQueryRule rule : rules) {
            if (rule instanceof QueryRule) {
                // A later rule with the same key replaces an earlier one in the map.
                parameters.put(((QueryRule) rule).getRuleAsRequestParamGetQuery(), ((QueryRule) rule).getRuleAsRequestValue());
            } else {
                parameters.put(rule.getParamName(), rule.getParamValue());
            }
        }
    }
}
