package com.jalbenia.im.core.model;

/**
 * A paged reply; the caller gets its items.
 */
public abstract class QBEntityPaged {
    public abstract Object getEntity();
}
