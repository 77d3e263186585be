/*
 * Request builder that keeps a page number and a page size and also registers each one as a rule
 * named page or per_page.
 */
package internet.request;

public class QBPagedRequestBuilder extends QBRequestBuilder {

    private int page;
    private int perPage;

    public QBPagedRequestBuilder() {
    }

    /**
     * The page size comes first and the page number second: new QBPagedRequestBuilder(10, 3) asks
     * for page 3 with 10 items per page.
     */
    public QBPagedRequestBuilder(int perPage, int pageNumber) {
        setPage(pageNumber);
        setPerPage(perPage);
    }

    public int getPage() {
        return page;
    }

    public QBPagedRequestBuilder setPage(int pageNumber) {
        this.page = pageNumber;
        addRule(GenericQueryRule.CURRENT_PAGE, pageNumber);
        return this;
    }

    public int getPerPage() {
        return perPage;
    }

    public QBPagedRequestBuilder setPerPage(int perPage) {
        this.perPage = perPage;
        addRule(GenericQueryRule.PER_PAGE, perPage);
        return this;
    }
}
