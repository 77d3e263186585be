package com.jalbenia.im.chat.transform;

/**
 * Transforms an entity into another representation.
 */
public interface Transformer {

    /**
     * Converts the given entity.
     *
     * @param entity the entity to transform
     * @return the transformed entity
     */
    public Object transform(Object entity);
}
