package com.jalbenia.im.core.utils;

/**
 * Colours of the default avatars.
 */
public class UiUtils {
    private static final int[] CIRCLE_COLORS = {0xFF5C9CE6, 0xFF4CB8A6, 0xFFF2A03D, 0xFFE66B6B, 0xFF8C7AE6, 0xFF62B058};

    /** A colour picked by the hash, so one name always gets the same colour. */
    public static int getCircleColor(int hash) {
        return CIRCLE_COLORS[Math.abs(hash % CIRCLE_COLORS.length)];
    }
}
