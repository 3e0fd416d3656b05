package com.welnoto.ischool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnoto.ischool.R;

/**
 * Load-more footer of an IRecyclerView, given to it as app:loadMoreFooterLayout=
 * "@layout/load_more_footer_view": hidden (GONE), a spinner while LOADING, a failure text on ERROR
 * and an end text at THE_END. More can be loaded only when hidden or after an error.
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    /**
     * Holds the status until onFinishInflate can apply it to the child views.
     */
    private Status mStatus = Status.GONE;
    private View mContent;
    private View mProgress;
    private TextView mText;

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = findViewById(R.id.load_more_footer_content);
        mProgress = findViewById(R.id.load_more_footer_progress);
        mText = findViewById(R.id.load_more_footer_text);
        // The child views are null until this point, so setStatus must not be called before
        // inflation has finished.
        setStatus(mStatus);
    }

    public void setStatus(Status status) {
        mStatus = status;
        mContent.setVisibility(status == Status.GONE ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(status == Status.LOADING ? View.VISIBLE : View.GONE);
        // GONE leaves the text unchanged, because the whole content is hidden anyway.
        if (status == Status.LOADING) {
            mText.setText(R.string.load_more_footer_loading);
        } else if (status == Status.ERROR) {
            mText.setText(R.string.load_more_footer_error);
        } else if (status == Status.THE_END) {
            mText.setText(R.string.load_more_footer_end);
        }
    }

    /**
     * LOADING and THE_END refuse new requests. This keeps one load in flight at a time, and none
     * after the last page.
     */
    public boolean canLoadMore() {
        return mStatus == Status.GONE || mStatus == Status.ERROR;
    }
}
