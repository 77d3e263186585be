package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stand-in for the Fragmentation library's activity delegate (no registry serves it), working on
 * the activity's support FragmentManager. loadMultipleRootFragment adds sibling roots to one
 * container (tag = class name) and hides all but the one at showPosition; showHideFragment shows
 * one fragment and hides the others in its container; replaceFragment swaps the container's
 * content using the current FragmentAnimator; back pops the back stack or finishes the activity.
 */
public class SupportActivityDelegate {
    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;
    private FragmentAnimator mFragmentAnimator;
    private int mContainerId;

    public SupportActivityDelegate(ISupportActivity support) {
        mSupport = support;
        mActivity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
        mFragmentAnimator = mSupport.onCreateFragmentAnimator();
    }

    public void onDestroy() {
        mContainerId = 0;
    }

    public FragmentAnimator getFragmentAnimator() {
        if (mFragmentAnimator == null) mFragmentAnimator = onCreateFragmentAnimator();
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction();
    }

    public void onBackPressedSupport() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) fm.popBackStack();
        else ActivityCompat.finishAfterTransition(mActivity);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        mContainerId = containerId;
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            Fragment f = (Fragment) toFragments[i];
            ft.add(containerId, f, f.getClass().getName());
            if (i != showPosition) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(ISupportFragment showFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction().show(show);
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (f != show && f.getId() == show.getId() && !f.isHidden()) ft.hide(f);
        }
        ft.commitAllowingStateLoss();
    }

    public void replaceFragment(ISupportFragment toFragment, boolean addToBackStack) {
        Fragment to = (Fragment) toFragment;
        FragmentAnimator a = getFragmentAnimator();
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(a.getEnter(), a.getExit(), a.getPopEnter(), a.getPopExit())
                .replace(containerId(), to, to.getClass().getName());
        if (addToBackStack) ft.addToBackStack(to.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    // After a restore the container is the one the recreated fragments sit in.
    private int containerId() {
        if (mContainerId == 0) {
            for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
                if (f.getId() != 0) return f.getId();
            }
        }
        return mContainerId;
    }
}
