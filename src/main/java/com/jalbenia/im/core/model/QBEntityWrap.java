package com.jalbenia.im.core.model;

/**
 * A reply that wraps the entity the caller gets.
 */
public interface QBEntityWrap<T> {
    T getEntity();
}
