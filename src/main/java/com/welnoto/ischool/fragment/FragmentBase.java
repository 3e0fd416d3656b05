/*
 * Base fragment that inflates and binds its layout, runs the subclass's setup, then turns
 * lifecycle calls and visibility hints into four show/hide callbacks. Two independent events have
 * to happen before onFirstUserVisible fires: the activity being created and the first visible
 * hint. prepared() counts these events in whichever order they arrive. Every flag belongs to the
 * fragment instance and is read by both the lifecycle methods and setUserVisibleHint, so the order
 * of calls decides which callback fires.
 */
package com.welnoto.ischool.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnoto.ischool.util.ResourceHelper;

/**
 * Fragment 基类: inflates getContentViewLayoutID(), binds the fragment's ButterKnife binding once
 * its view exists, then calls beforeInit() and init(). Reports what the user sees through four
 * callbacks (driven by setUserVisibleHint, as a ViewPager sets it, and by resume/pause):
 * onFirstUserVisible once the fragment is both shown and set up, onFirstUserInVisible the first
 * time it is hidden, then onUserVisible / onUserInvisible on every later show and hide.
 */
public abstract class FragmentBase extends Fragment {

    private Unbinder mUnbinder;
    /**
     * Lets onResume skip the first resume, which follows creation; only later resumes report
     * onUserVisible.
     */
    private boolean mFirstResume = true;
    /**
     * Example in a pager: setUserVisibleHint(false) fires onFirstUserInVisible, then
     * onActivityCreated sets mPrepared, then a later setUserVisibleHint(true) clears this flag and
     * prepared() fires onFirstUserVisible.
     */
    private boolean mFirstVisible = true;
    private boolean mFirstInvisible = true;
    /**
     * Set by the first prepared() call; the second call finds it set and fires onFirstUserVisible.
     */
    private boolean mPrepared;
    /**
     * Makes onActivityCreated count towards prepared() only once per instance.
     */
    private boolean mActivityCreated;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getContentViewLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound before beforeInit() and init() so both can use the bound views; the Unbinder is
        // kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        beforeInit();
        init(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A later call on the same instance stops here, so prepared() is not counted again and
        // onFirstUserVisible cannot fire twice.
        if (mActivityCreated) {
            return;
        }
        mActivityCreated = true;
        prepared();
        // Outside a pager no hint comes: the fragment is seen as soon as it is set up.
        if (mFirstVisible && mFirstInvisible && getUserVisibleHint()) {
            mFirstVisible = false;
            prepared();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstResume) {
            mFirstResume = false;
            return;
        }
        // Only a fragment whose hint is true reports this; a hidden page stays silent on resume
        // and pause.
        if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The first true hint counts as one of the two prepared() calls. If the activity is
            // not created yet, onActivityCreated supplies the second call later.
            if (mFirstVisible) {
                mFirstVisible = false;
                prepared();
            } else {
                onUserVisible();
            }
        } else if (mFirstInvisible) {
            mFirstInvisible = false;
            onFirstUserInVisible();
        } else {
            onUserInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset mean a second onDestroyView without a new bind does not unbind
        // again.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * Called once when the view is set up and once when first shown: the second call is the first
     * time the user sees the fragment.
     */
    private synchronized void prepared() {
        if (mPrepared) {
            onFirstUserVisible();
        } else {
            mPrepared = true;
        }
    }

    protected abstract int getContentViewLayoutID();

    /** Runs once the view exists and is bound. */
    protected abstract void init(Bundle savedInstanceState);

    /** Runs just before init(). */
    protected void beforeInit() {
    }

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onFirstUserInVisible();

    protected abstract void onUserInvisible();

    /** Shows the total of unread messages on the screen's message badge, where it has one. */
    public void updateNewMessageCount(int count) {
    }

    /** One more unread message for the screen's message badge, where it has one. */
    public void updateNewMessageCount() {
    }

    public String getResourceString(int resId) {
        return ResourceHelper.getString(resId);
    }

    public int getResourceColor(int resId) {
        return ResourceHelper.getColor(resId);
    }

    public Drawable getResourceDrawable(int resId) {
        return ResourceHelper.getDrawable(resId);
    }
}
