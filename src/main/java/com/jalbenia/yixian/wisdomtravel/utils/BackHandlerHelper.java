package com.jalbenia.yixian.wisdomtravel.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Offers the back key to the shown BackHandledFragments, the most recently added first.
 */
public class BackHandlerHelper {

    /** True when a fragment of the activity used the back key. */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /** True when a child fragment of the fragment used the back key. */
    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BackHandledFragment && fragment.isVisible()
                    && ((BackHandledFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
