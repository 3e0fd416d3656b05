/*
 * IRecyclerView drives the RefreshTrigger callbacks. onStart records the header height and resets
 * the views, onMove switches between the pull and release text, and onRefresh swaps the arrow for
 * the spinner. onComplete then shows the done text and onReset restores the pull state.
 * mReleaseShown remembers which text is up, so the arrow animates only on a change.
 */
package com.welnoto.ischool.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.welnoto.ischool.R;

/**
 * Pull-to-refresh header of an IRecyclerView: an arrow and "pull to refresh", the arrow turns and
 * the text says "release" once pulled far enough, a spinner while refreshing, then "done".
 */
public class ClassicRefreshHeaderView extends RelativeLayout implements RefreshTrigger {
    private final TextView mArrow;
    private final View mProgress;
    private final TextView mText;
    private int mHeight;
    private boolean mReleaseShown;

    public ClassicRefreshHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.classic_refresh_header_view, this);
        mArrow = findViewById(R.id.classic_refresh_header_arrow);
        mProgress = findViewById(R.id.classic_refresh_header_progress);
        mText = findViewById(R.id.classic_refresh_header_text);
    }

    @Override
    public void onStart(boolean automatic, int headerHeight, int finalHeight) {
        mHeight = headerHeight;
        onReset();
    }

    @Override
    public void onMove(boolean finished, boolean automatic, int moved) {
        // Movement during an automatic refresh, after the gesture has finished, or while
        // refreshing leaves the views as they are.
        if (finished || automatic || mProgress.getVisibility() == VISIBLE) {
            return;
        }
        // The text switches to release once the pull reaches the header's height: with mHeight
        // 120, moved 119 keeps pull and 120 shows release.
        boolean release = moved >= mHeight;
        if (release != mReleaseShown) {
            mReleaseShown = release;
            mArrow.animate().rotation(release ? 180 : 0).setDuration(150).start();
            mText.setText(release ? R.string.classic_refresh_header_release : R.string.classic_refresh_header_pull);
        }
    }

    @Override
    public void onRefresh() {
        // Cancelling stops a half-finished rotation before the arrow is hidden.
        mArrow.animate().cancel();
        mArrow.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
        mText.setText(R.string.classic_refresh_header_refreshing);
    }

    @Override
    public void onComplete() {
        mProgress.setVisibility(GONE);
        mText.setText(R.string.classic_refresh_header_complete);
    }

    @Override
    public void onReset() {
        mReleaseShown = false;
        mArrow.animate().cancel();
        // The rotation is set back directly, without animation.
        mArrow.setRotation(0);
        mArrow.setVisibility(VISIBLE);
        mProgress.setVisibility(GONE);
        mText.setText(R.string.classic_refresh_header_pull);
    }
}
