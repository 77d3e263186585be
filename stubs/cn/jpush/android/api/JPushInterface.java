package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush client API (no registry serves it); no push service exists here. setTags
 * and setAlias record their values in this process, readable through getTags/getAlias.
 */
public class JPushInterface {
    private static Set<String> sTags = Collections.emptySet();
    private static String sAlias = "";

    /** Nothing to start: there is no push service. */
    public static void init(Context context) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        sTags = Collections.unmodifiableSet(new LinkedHashSet<>(tags));
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
    }

    public static Set<String> getTags() {
        return sTags;
    }

    public static String getAlias() {
        return sAlias;
    }
}
