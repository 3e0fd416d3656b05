// Stand-in for IRecyclerView (com.aspsine:irecyclerview), which no registry serves; it does only
// what this app calls.
package com.aspsine.irecyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;

/**
 * RecyclerView with pull-to-refresh (a header view pulled down from the top), header views above
 * the rows and a load-more footer below them. Layout attributes (declared in the app's
 * views_attrs.xml): refreshEnabled, loadMoreEnabled, loadMoreFooterLayout (the footer's layout).
 */
public class IRecyclerView extends RecyclerView {
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_RELEASE_TO_REFRESH = 2;
    private static final int STATUS_REFRESHING = 3;

    private final boolean mRefreshEnabled;
    private final boolean mLoadMoreEnabled;
    private final FrameLayout mRefreshHeaderContainer;
    private final LinearLayout mHeaderContainer;
    private final FrameLayout mLoadMoreFooterContainer;
    private View mRefreshHeaderView;
    private View mLoadMoreFooterView;
    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int mStatus = STATUS_DEFAULT;
    private float mLastY;
    private ValueAnimator mAnimator;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only these three attributes are read, so the refresh header has to be given through
        // setRefreshHeaderView; until it is, pulling passes straight to RecyclerView and
        // setRefreshing(true) does nothing.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView, defStyle, 0);
        mRefreshEnabled = array.getBoolean(R.styleable.IRecyclerView_refreshEnabled, false);
        mLoadMoreEnabled = array.getBoolean(R.styleable.IRecyclerView_loadMoreEnabled, false);
        int footerLayout = array.getResourceId(R.styleable.IRecyclerView_loadMoreFooterLayout, 0);
        array.recycle();

        mRefreshHeaderContainer = new FrameLayout(context);
        mRefreshHeaderContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadMoreFooterContainer = new FrameLayout(context);
        mLoadMoreFooterContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (footerLayout != 0) {
            mLoadMoreFooterView = LayoutInflater.from(context).inflate(footerLayout, mLoadMoreFooterContainer, false);
            mLoadMoreFooterContainer.addView(mLoadMoreFooterView);
        }

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (!mLoadMoreEnabled || newState != SCROLL_STATE_IDLE || getChildCount() == 0
                        || getLayoutManager() == null) {
                    return;
                }
                // Load more fires only when scrolling stops with the adapter's last position laid
                // out and no pull or refresh under way; each such stop at the end calls the
                // listener again.
                int last = getChildLayoutPosition(getChildAt(getChildCount() - 1));
                if (last == getLayoutManager().getItemCount() - 1 && mOnLoadMoreListener != null
                        && mStatus == STATUS_DEFAULT) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter, mRefreshHeaderContainer, mHeaderContainer, mLoadMoreFooterContainer));
    }

    /**
     * @param view the header; it must implement RefreshTrigger
     */
    public void setRefreshHeaderView(View view) {
        if (!(view instanceof RefreshTrigger)) {
            throw new ClassCastException("Refresh header view must be an implement of RefreshTrigger");
        }
        mRefreshHeaderContainer.removeAllViews();
        mRefreshHeaderView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mRefreshHeaderContainer.addView(view, params);
    }

    public void addHeaderView(View view) {
        mHeaderContainer.addView(view);
    }

    public View getLoadMoreFooterView() {
        return mLoadMoreFooterView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing && mStatus == STATUS_DEFAULT && mRefreshEnabled && mRefreshHeaderView != null) {
            trigger().onStart(true, headerHeight(), headerHeight());
            startRefreshing();
        } else if (!refreshing && mStatus == STATUS_REFRESHING) {
            trigger().onComplete();
            animateHeaderTo(0, new Runnable() {
                @Override
                public void run() {
                    mStatus = STATUS_DEFAULT;
                    trigger().onReset();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = e.getY();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mRefreshEnabled || mRefreshHeaderView == null || mStatus == STATUS_REFRESHING) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                int height = mRefreshHeaderContainer.getLayoutParams().height;
                // The pull takes over only at the top of the list; once the header is open, upward
                // moves are taken too, so they shrink it rather than scroll the rows.
                if (!canScrollVertically(-1) && (dy > 0 || height > 0)) {
                    if (mStatus == STATUS_DEFAULT) {
                        mStatus = STATUS_SWIPING_TO_REFRESH;
                        trigger().onStart(false, headerHeight(), headerHeight());
                    }
                    // The header follows the finger at half speed.
                    setHeaderHeight(Math.max(0, height + (int) (dy / 2)));
                    int moved = mRefreshHeaderContainer.getLayoutParams().height;
                    // With a 60 px header and the container at 50, a 30 px move adds 15, which
                    // gives 65; that is at least 60, so lifting the finger now starts the refresh.
                    mStatus = moved >= headerHeight() ? STATUS_RELEASE_TO_REFRESH : STATUS_SWIPING_TO_REFRESH;
                    trigger().onMove(false, false, moved);
                    if (moved == 0) {
                        mStatus = STATUS_DEFAULT;
                        trigger().onReset();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStatus == STATUS_RELEASE_TO_REFRESH) {
                    startRefreshing();
                    return true;
                } else if (mStatus == STATUS_SWIPING_TO_REFRESH) {
                    animateHeaderTo(0, new Runnable() {
                        @Override
                        public void run() {
                            mStatus = STATUS_DEFAULT;
                            trigger().onReset();
                        }
                    });
                    return true;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private void startRefreshing() {
        mStatus = STATUS_REFRESHING;
        animateHeaderTo(headerHeight(), null);
        trigger().onRefresh();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private RefreshTrigger trigger() {
        return (RefreshTrigger) mRefreshHeaderView;
    }

    private int headerHeight() {
        ViewGroup.LayoutParams params = mRefreshHeaderView.getLayoutParams();
        if (params != null && params.height > 0) {
            return params.height;
        }
        if (mRefreshHeaderView.getMeasuredHeight() == 0) {
            mRefreshHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return mRefreshHeaderView.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        mRefreshHeaderContainer.getLayoutParams().height = height;
        mRefreshHeaderContainer.requestLayout();
    }

    private void animateHeaderTo(int height, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mRefreshHeaderContainer.getLayoutParams().height, height);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                setHeaderHeight(value);
                trigger().onMove(animation.getAnimatedFraction() >= 1f, true, value);
            }
        });
        if (end != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A move that another one replaced does not finish.
                    if (!mCancelled) {
                        end.run();
                    }
                }
            });
        }
        mAnimator.start();
    }
}
