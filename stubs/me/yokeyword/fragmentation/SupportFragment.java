package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the Fragmentation library's base fragment (no registry serves it). onLazyInitView
 * runs once, the first time the fragment has its view and is visible: not hidden, its user-visible
 * hint set (ViewPager pages), and every parent fragment visible too. Showing a parent re-checks its
 * child fragments.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private boolean mLazyInitDone;
    private Bundle mSavedInstanceState;

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        dispatchLazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) dispatchLazyInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) dispatchLazyInit();
    }

    private void dispatchLazyInit() {
        if (!isAdded() || getView() == null) return;
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden() || !f.getUserVisibleHint()) return;
        }
        if (!mLazyInitDone) {
            mLazyInitDone = true;
            onLazyInitView(mSavedInstanceState);
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) ((SupportFragment) child).dispatchLazyInit();
        }
    }
}
