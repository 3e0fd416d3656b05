// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves; it does
// only what this app calls.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (its only child in the layout). Pulling the content down from its top
 * shows the header and, released far enough, refreshes: the header stays out and the refresh
 * listener is called until finishRefresh. Pulling up from the content's end likewise shows a
 * footer and loads more until finishLoadMore; after finishLoadMoreWithNoMoreData the footer only
 * says there is no more, until the next refresh.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private final TextView mFooter;
    private View mContent;
    private RefreshHeader mHeader;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore;
    private boolean mManualLoadMore;
    private boolean mDisableContentWhenLoading;
    private boolean mNoMoreData;
    private int mState = STATE_NONE;
    private float mSpinner;
    private float mDownX;
    private float mDownY;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The header is a fixed 80 dp and the footer 50 dp. The library's defaults are 100 dp and
        // 60 dp, and it lets both be changed.
        mHeaderHeight = (int) (80 * density);
        mFooterHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooter.setTextColor(Color.DKGRAY);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is taken as the content. Other children in the layout are neither
        // measured nor laid out. The library instead also accepts a header and a footer declared
        // there as children.
        mContent = getChildAt(0);
        addView(mFooter);
        if (mHeader == null) {
            // With no header set, this layout falls back to MaterialHeader. The library's default
            // header, when no default creator is registered, is its Bezier radar header.
            setRefreshHeader(new MaterialHeader(getContext()));
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView());
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = getResources().getColor(colorIds[i]);
        }
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless setEnableLoadMore chose otherwise. */
    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    /** Opens the header and refreshes, on the next turn of the message loop. */
    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != STATE_NONE) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_NONE) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    mHeader.onRefreshing(false);
                    close();
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            close();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mNoMoreData = true;
        return finishLoadMore();
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        mNoMoreData = false;
        mHeader.onRefreshing(true);
        moveTo(mHeaderHeight, null);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        mFooter.setText("正在加载...");
        moveTo(-mFooterHeight, null);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void close() {
        moveTo(0, new Runnable() {
            @Override
            public void run() {
                mState = STATE_NONE;
            }
        });
    }

    private void moveTo(float spinner, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, spinner);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Float) animation.getAnimatedValue());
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
                    if (!mCancelled) {
                        end.run();
                    }
                }
            });
        }
        mAnimator.start();
    }

    private void setSpinner(float spinner) {
        mSpinner = spinner;
        mContent.setTranslationY(spinner);
        mHeader.getView().setTranslationY(Math.max(0, spinner));
        mFooter.setTranslationY(Math.min(0, spinner));
        if (spinner >= 0) {
            mHeader.onMoving(spinner / mHeaderHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = mContent.getMeasuredHeight();
        }
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        mHeader.getView().measure(exactWidth, MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
        mFooter.measure(exactWidth, MeasureSpec.makeMeasureSpec(mFooterHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The content is placed at the top-left corner at its measured size. The layout's padding
        // and the content's margins are not applied, though the library applies them.
        mContent.layout(0, 0, mContent.getMeasuredWidth(), mContent.getMeasuredHeight());
        // Header and footer wait just outside the top and bottom edges; the spinner moves them in.
        mHeader.getView().layout(0, -mHeaderHeight, width, 0);
        mFooter.layout(0, height, width, height + mFooterHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDisableContentWhenLoading && (mState == STATE_REFRESHING || mState == STATE_LOADING)) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == STATE_NONE) {
            // Reached when no child took the touch (e.g. empty content): the pull starts here.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                startPull(ev);
            }
            return true;
        }
        if (mState != STATE_PULL_DOWN && mState != STATE_PULL_UP) {
            // Refreshing or loading with the content disabled: touches end here.
            return true;
        }
        // The drag moves the spinner at half the finger's distance, in a straight line, and stops
        // at twice the header or footer height. The library instead damps the drag more and more
        // as it grows.
        float dy = (ev.getY() - mDownY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_PULL_DOWN) {
                    setSpinner(Math.max(0, Math.min(dy, mHeaderHeight * 2)));
                } else {
                    setSpinner(Math.min(0, Math.max(dy, -mFooterHeight * 2)));
                    if (!mNoMoreData) {
                        mFooter.setText(-mSpinner >= mFooterHeight ? "释放立即加载" : "上拉加载更多");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULL_DOWN && mSpinner >= mHeaderHeight) {
                    startRefresh();
                } else if (mState == STATE_PULL_UP && !mNoMoreData && -mSpinner >= mFooterHeight) {
                    startLoadMore();
                } else {
                    close();
                }
                break;
        }
        return true;
    }

    /** Starts pulling the header down or the footer up once a vertical drag allows it. */
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (mState != STATE_NONE || Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        if (dy > 0 && mEnableRefresh && !canScroll(mContent, -1, mDownX, mDownY)) {
            mState = STATE_PULL_DOWN;
        } else if (dy < 0 && mEnableLoadMore && !canScroll(mContent, 1, mDownX, mDownY)) {
            mState = STATE_PULL_UP;
            mFooter.setText(mNoMoreData ? "没有更多数据了" : "上拉加载更多");
        } else {
            return false;
        }
        mDownY = ev.getY();
        return true;
    }

    /** Whether the scrollable view under the touch, inside view, can still scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
