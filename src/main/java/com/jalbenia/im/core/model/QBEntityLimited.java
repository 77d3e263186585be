package com.jalbenia.im.core.model;

/**
 * A reply limited by limit and skip; the caller gets its items.
 */
public abstract class QBEntityLimited {
    public abstract Object getEntity();
}
