package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the Fragmentation library's lookup helper (no registry serves it): findFragment
 * returns the fragment of exactly the given class held by the manager, or null.
 */
public class SupportHelper {
    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        for (Fragment f : fragmentManager.getFragments()) {
            if (f != null && f.getClass() == fragmentClass) return (T) f;
        }
        return null;
    }
}
