/*
 * Writes the request builder's rules into the request parameters. For a limited builder it also
 * writes limit and skip, each only when above zero; for example, limit 20 and skip 0 add only
 * limit=20.
 */
package internet.query;

import internet.request.QBLimitedRequestBuilder;
import internet.rest.RestRequest;

import java.util.Map;

/**
 * A list query limited by its builder's limit and skip (left out while zero).
 */
public class LimitedQuery extends ListEntityQuery {

    @Override
    protected void setParams(RestRequest request) {
        // The parent's parameters go in first, so entries written here replace any with the same
        // key.
        super.setParams(request);
        if (requestBuilder != null) {
            Map parameters = request.getParameters();
            requestBuilder.fillParametersMap(parameters);
            if (requestBuilder instanceof QBLimitedRequestBuilder) {
                QBLimitedRequestBuilder builder = (QBLimitedRequestBuilder) requestBuilder;
                if (builder.getLimit() > 0) {
                    putValue(parameters, "limit", builder.getLimit());
                }
                if (builder.getSkip() > 0) {
                    putValue(parameters, "skip", builder.getSkip());
                }
            }
        }
    }
}
