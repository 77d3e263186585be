package internet.request;

/**
 * Limits requests by skip and limit. The deprecated pages accessors read and write the same two
 * fields.
 */
public class QBLimitedRequestBuilder extends QBRequestBuilder {

    /**
     * Both stay 0 until set. The setters return this so calls can be chained.
     */
    private int skip;
    private int limit;

    public int getSkip() {
        return skip;
    }

    public QBLimitedRequestBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public QBLimitedRequestBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * @deprecated this method has been deprecated in favour of using of {@link #getSkip()} method.
     */
    @Deprecated
    public int getPagesSkip() {
        return skip;
    }

    /**
     * @deprecated this method has been deprecated in favour of using of {@link #setSkip(int)} method.
     */
    @Deprecated
    public QBLimitedRequestBuilder setPagesSkip(int pagesSkip) {
        this.skip = pagesSkip;
        return this;
    }

    /**
     * @deprecated this method has been deprecated in favour of using of {@link #getLimit()} method.
     */
    @Deprecated
    public int getPagesLimit() {
        return limit;
    }

    /**
     * @deprecated this method has been deprecated in favour of using of {@link #setLimit(int)} method.
     */
    @Deprecated
    public QBLimitedRequestBuilder setPagesLimit(int pagesLimit) {
        this.limit = pagesLimit;
        return this;
    }
}
