/*
 * Touch handling is split across two methods. onInterceptTouchEvent records where a touch went
 * down and takes over a downward move once the list is at its top. onTouchEvent then sizes the
 * header to the pull and, on release, either closes the header or starts a refresh. refreshing
 * blocks new pulls until finishRefresh runs.
 */
package com.jalsalia.mp.view.widget.RefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalsalia.mp.view.widget.RefreshLayout.LoadingLayout.DefaultLoadingLayout;
import com.jalsalia.mp.view.widget.RefreshLayout.LoadingLayout.ILoadingLayout;

/**
 * 下拉刷新: wraps one list. Pulled down while the list is at its top, the header that the
 * ILoadingLayout creates opens above it; released past the header's height, it refreshes until
 * finishRefresh is called.
 */
public class RefreshLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private ILoadingLayout loadingLayout;
    private OnRefreshListener refreshListener;
    private View header;
    private View content;
    /**
     * The header's layout height at creation. It is both the refresh threshold and the height held
     * while refreshing, so the header needs a fixed pixel height.
     */
    private int headerHeight;
    private float downY;
    private float pulled;
    private boolean refreshing;
    private final int touchSlop;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken before the header is inserted at index 0, so content is the wrapped list and not
        // the header.
        content = getChildAt(0);
        setLoadingLayout(new DefaultLoadingLayout());
    }

    public void setLoadingLayout(ILoadingLayout loadingLayout) {
        // Removes a header left by an earlier loading layout before the new one is added.
        removeView(header);
        this.loadingLayout = loadingLayout;
        header = loadingLayout.createHeader(getContext(), this);
        headerHeight = header.getLayoutParams().height;
        addView(header, 0);
        finishRefresh();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /** Ends a refresh: the header is reset and hidden. */
    public void finishRefresh() {
        refreshing = false;
        loadingLayout.resetHeader();
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // Example with a slop of 16 px and a touch down at y 100: a move to y 110 stays with the
        // list, and a move to y 120 is taken if the list cannot scroll further up.
        return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // downY comes from the ACTION_DOWN seen in onInterceptTouchEvent. Moving back
                // above it clamps the pull to 0.
                pulled = Math.max(0, ev.getY() - downY);
                header.getLayoutParams().height = (int) pulled;
                header.setVisibility(VISIBLE);
                header.requestLayout();
                // Progress is capped at 1. With a 120 px header, a 60 px pull reports 0.5 and any
                // pull of 120 px or more reports 1.
                loadingLayout.pullHeader(Math.min(1f, pulled / headerHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulled < headerHeight) {
                    finishRefresh();
                } else {
                    refreshing = true;
                    header.getLayoutParams().height = headerHeight;
                    header.requestLayout();
                    loadingLayout.refreshHeader();
                    // refreshListener must be set by now. The header stays open until
                    // finishRefresh is called.
                    refreshListener.onRefresh();
                }
                // Reset so that a later release with no move in between counts as no pull.
                pulled = 0;
                return true;
            default:
                // a touch that no list takes is followed, unless it lands on the refreshing header
                return !refreshing;
        }
    }
}
