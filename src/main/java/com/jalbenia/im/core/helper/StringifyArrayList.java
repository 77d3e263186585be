package com.jalbenia.im.core.helper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list that is written as its items joined with commas.
 */
public class StringifyArrayList<E> extends ArrayList<E> {

    public void add(E... items) {
        Collections.addAll(this, items);
    }

    public String getItemsAsString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(get(i));
        }
        return builder.toString();
    }
}
