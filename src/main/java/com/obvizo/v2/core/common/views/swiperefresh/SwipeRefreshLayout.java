/*
 * Hosts a single content view between two spinners and turns vertical gestures into refresh and
 * load-more requests. Every touch passes through dispatchTouchEvent, which records the down
 * position and fires load-more on an upward drag at the end of the content. onInterceptTouchEvent
 * and onTouchEvent take over a downward pull only while the content is at its top. The pull grows
 * the top spinner, and releasing past the trigger starts a refresh. A lazily found scroll target
 * answers the can-scroll questions. Each started state blocks new triggers until the owner clears
 * it.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hosts one content view and adds pull-to-refresh at its top and load-more at its bottom.
 * Pulling down while the content is scrolled to its top shows a spinner; releasing past the
 * trigger distance calls {@link Callbacks#onRefresh()}. Dragging up, or scrolling a RecyclerView,
 * while the content cannot scroll further down calls {@link Callbacks#onLoadMore()}.
 * The owner ends each state with {@link #setRefreshing(boolean)} and {@link #setLoadingMore(boolean)}.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface Callbacks {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Only half the finger travel counts toward the pull.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int REFRESH_TRIGGER_DP = 64;
    private static final int REFRESH_SPINNER_SIZE_DP = 40;
    private static final int LOAD_MORE_SPINNER_SIZE_DP = 32;
    private static final int SPINNER_MARGIN_DP = 12;

    private final ProgressBar mRefreshProgress;
    private final ProgressBar mLoadMoreProgress;
    private final int mTouchSlop;
    private final float mRefreshTriggerDistance;

    /**
     * mContentView is the single hosted child. mScrollTarget is the view inside it whose scroll
     * position is checked; it is found lazily and reset whenever the content changes.
     */
    private View mContentView;
    private View mScrollTarget;

    private Callbacks mCallbacks;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = false;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    /**
     * mInitialDownY is recorded for every gesture in dispatchTouchEvent. mInitialMotionY is where
     * a refresh pull counts as started.
     */
    private float mInitialDownY;
    private float mInitialMotionY;
    private boolean mIsBeingDragged;

    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Positive dy scrolls toward the end. This catches flings that reach the bottom
            // without an upward touch move.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                triggerLoadMore();
            }
        }
    };

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshTriggerDistance = REFRESH_TRIGGER_DP * density;

        int margin = (int) (SPINNER_MARGIN_DP * density);

        mRefreshProgress = new ProgressBar(context);
        mRefreshProgress.setIndeterminate(true);
        mRefreshProgress.setVisibility(GONE);
        int refreshSize = (int) (REFRESH_SPINNER_SIZE_DP * density);
        LayoutParams refreshParams = new LayoutParams(refreshSize, refreshSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        refreshParams.topMargin = margin;
        // The spinners pass through the addView override below. This works because each spinner
        // field is assigned before its addView call.
        addView(mRefreshProgress, refreshParams);

        mLoadMoreProgress = new ProgressBar(context);
        mLoadMoreProgress.setIndeterminate(true);
        mLoadMoreProgress.setVisibility(GONE);
        int loadMoreSize = (int) (LOAD_MORE_SPINNER_SIZE_DP * density);
        LayoutParams loadMoreParams = new LayoutParams(loadMoreSize, loadMoreSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        loadMoreParams.bottomMargin = margin;
        addView(mLoadMoreProgress, loadMoreParams);
    }

    // region public API

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
        // Turning refresh off drops a pull in progress, but it leaves an active refresh spinner
        // alone.
        if (!enabled) {
            mIsBeingDragged = false;
            if (!mRefreshing) {
                hideRefreshSpinner();
            }
        }
    }

    /**
     * Disabling load-more also ends a load-more in progress, so its spinner disappears.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        if (!enabled) {
            setLoadingMore(false);
        }
    }

    public void setRefreshProgressColor(int color) {
        mRefreshProgress.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /**
     * Shows or hides the refresh spinner. Does not call {@link Callbacks#onRefresh()}.
     */
    public void setRefreshing(boolean refreshing) {
        // The flag must be set before hiding, because hideRefreshSpinner does nothing while
        // mRefreshing is true.
        mRefreshing = refreshing;
        if (refreshing) {
            showRefreshSpinner(1f);
        } else {
            hideRefreshSpinner();
        }
    }

    /**
     * Shows or hides the load-more spinner. Does not call {@link Callbacks#onLoadMore()}.
     */
    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        mLoadMoreProgress.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    // endregion

    // region content

    /**
     * Every view added from outside (in code or from XML) becomes the content, placed below the
     * spinners.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The spinners keep their own positions and never become the content.
        if (child == mRefreshProgress || child == mLoadMoreProgress) {
            super.addView(child, index, params);
            return;
        }
        // Adding new content removes the old content. onViewRemoved then clears its state.
        // Re-adding the same child does not remove it first.
        if (mContentView != null && mContentView != child) {
            removeView(mContentView);
        }
        // Clears the old target so the next lookup searches the new content.
        detachScrollTarget();
        mContentView = child;
        // Index 0 draws the content beneath both spinners.
        super.addView(child, 0, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // This also runs when content is removed from outside, so stale targets are never queried.
        if (child == mContentView) {
            detachScrollTarget();
            mContentView = null;
        }
    }

    private View getScrollTarget() {
        // A content with no scrolling descendant is its own target.
        if (mScrollTarget == null && mContentView != null) {
            mScrollTarget = findScrollableView(mContentView);
            if (mScrollTarget == null) {
                mScrollTarget = mContentView;
            }
            // The listener is attached once per lookup, and detachScrollTarget removes it before
            // the target is replaced.
            if (mScrollTarget instanceof RecyclerView) {
                ((RecyclerView) mScrollTarget).addOnScrollListener(mRecyclerScrollListener);
            }
        }
        return mScrollTarget;
    }

    private void detachScrollTarget() {
        if (mScrollTarget instanceof RecyclerView) {
            ((RecyclerView) mScrollTarget).removeOnScrollListener(mRecyclerScrollListener);
        }
        mScrollTarget = null;
    }

    /**
     * Searches depth first in child order, and the first list or scroll view found wins.
     */
    private static View findScrollableView(View view) {
        if (view instanceof RecyclerView || view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollableView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The target may be added to the content after the content itself (e.g. built in code).
        getScrollTarget();
    }

    private boolean canChildScrollUp() {
        View target = getScrollTarget();
        // Without a target this returns false, so a pull-to-refresh is allowed.
        return target != null && target.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        View target = getScrollTarget();
        // Without a target this returns false, so any upward drag counts as reaching the end.
        return target != null && target.canScrollVertically(1);
    }

    // endregion

    // region touch handling

    /**
     * Watches every gesture, even those a scrolling child keeps for itself, to detect a drag up
     * at the end of the content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // An upward drag beyond the slop while the content cannot scroll further down
                // fires load-more. With a slop of 16, a down at y=800 and a move to y=780 qualify.
                // This repeats on every move, and triggerLoadMore ignores the calls while loading.
                if (mInitialDownY - ev.getY() > mTouchSlop && !canChildScrollDown()) {
                    triggerLoadMore();
                }
                break;
            default:
                break;
        }
        // Events always continue to the children, so watching here never blocks them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A pull is only taken over when the content is already at its top. Otherwise the child
        // scrolls normally.
        if (!isEnabled() || !mRefreshEnabled || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves down past the slop, returning true takes the rest of the
                // gesture from the child.
                startDragging(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !mRefreshEnabled || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                // Claiming the down keeps this view receiving the gesture when no child consumed
                // it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                startDragging(ev.getY());
                if (mIsBeingDragged) {
                    // For example, at density 2 the trigger is 128 px. With a slop of 16 and a
                    // down at y=100, the start is 116, and y=300 gives 92 px of pull and a
                    // progress of 0.72.
                    float overscroll = (ev.getY() - mInitialMotionY) * DRAG_RATE;
                    if (overscroll > 0) {
                        showRefreshSpinner(Math.min(1f, overscroll / mRefreshTriggerDistance));
                    } else {
                        hideRefreshSpinner();
                        return false;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    float overscroll = (ev.getY() - mInitialMotionY) * DRAG_RATE;
                    // The refreshing state is set before the callback, so the owner may end it
                    // from inside onRefresh.
                    if (overscroll >= mRefreshTriggerDistance) {
                        setRefreshing(true);
                        if (mCallbacks != null) {
                            mCallbacks.onRefresh();
                        }
                    } else {
                        hideRefreshSpinner();
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                hideRefreshSpinner();
                return false;
            default:
                return true;
        }
    }

    private void startDragging(float y) {
        if (!mIsBeingDragged && y - mInitialDownY > mTouchSlop) {
            // Starting from the slop point makes the spinner grow from zero instead of jumping by
            // the slop distance.
            mInitialMotionY = mInitialDownY + mTouchSlop;
            mIsBeingDragged = true;
        }
    }

    // endregion

    private void triggerLoadMore() {
        // Allows one load-more at a time and none during a refresh. Without callbacks no spinner
        // appears.
        if (!mLoadMoreEnabled || mLoadingMore || mRefreshing || mCallbacks == null) {
            return;
        }
        // The flag is set before the callback, so triggers from inside onLoadMore are ignored and
        // the owner may end the load synchronously.
        setLoadingMore(true);
        mCallbacks.onLoadMore();
    }

    private void showRefreshSpinner(float progress) {
        mRefreshProgress.setVisibility(VISIBLE);
        // Progress from 0 to 1 fades and scales the spinner together.
        mRefreshProgress.setAlpha(progress);
        mRefreshProgress.setScaleX(progress);
        mRefreshProgress.setScaleY(progress);
    }

    private void hideRefreshSpinner() {
        // An active refresh keeps its spinner visible until setRefreshing(false) clears the flag.
        if (mRefreshing) {
            return;
        }
        mRefreshProgress.setVisibility(GONE);
    }
}
