/*
 * Query for paged JSON lists: it installs a paged parser and adds page and per_page request
 * parameters taken from a QBPagedRequestBuilder.
 */
package internet.query;

import internet.parser.QBPagedJSonParser;
import internet.request.QBPagedRequestBuilder;
import internet.rest.RestRequest;

import java.util.Map;

// Represents JSON query for paged data types.
// Property <b>per_page</b> indicates page size and <b>page</b> indicates number of page.
public class PagedQuery extends ListEntityQuery {

    public PagedQuery() {
        super();
        this.setParser(new QBPagedJSonParser(this));
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        if (requestBuilder != null) {
            // Requires the builder set on this query to be a QBPagedRequestBuilder; any other
            // builder type fails this cast with ClassCastException.
            QBPagedRequestBuilder builder = (QBPagedRequestBuilder) requestBuilder;
            Map parameters = request.getParameters();
            requestBuilder.fillParametersMap(parameters);
            // Zero or negative values are left out, so a builder with page 0 sends no page
            // parameter.
            if (builder.getPage() > 0) {
                putValue(parameters, "page", builder.getPage());
            }
            if (builder.getPerPage() > 0) {
                putValue(parameters, "per_page", builder.getPerPage());
            }
        }
    }
}
