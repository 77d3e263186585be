/*
 * JSON query that also carries a request builder, which subclasses such as PagedQuery read when
 * filling request parameters.
 */
package internet.query;

import internet.request.QBRequestBuilder;

public class ListEntityQuery extends JsonQuery {

    protected QBRequestBuilder requestBuilder;

    public void setRequestBuilder(QBRequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }

    public QBRequestBuilder getRequestBuilder() {
        return requestBuilder;
    }
}
