// Stand-in for the swipe RecyclerView library's SwipeMenuLayout (1.0 API), written for this app: one row, its content at full width and the right menu after it, revealed by a horizontal swipe.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class SwipeMenuLayout extends ViewGroup implements Closeable {

    private final View mContent;
    private final LinearLayout mRightMenu;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean mDragging;

    SwipeMenuLayout(Context context, View content, SwipeMenu rightMenu) {
        super(context);
        mContent = content;
        mRightMenu = new LinearLayout(context);
        List<SwipeMenuItem> items = rightMenu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int menuPosition = i;
            View button = items.get(i).createView();
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    smoothCloseMenu();
                    if (getParent() instanceof SwipeMenuRecyclerView) {
                        ((SwipeMenuRecyclerView) getParent()).onMenuItemClick(SwipeMenuLayout.this, menuPosition);
                    }
                }
            });
            mRightMenu.addView(button);
        }
        addView(content);
        addView(mRightMenu);
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isMenuOpen() {
        return getScrollX() > 0;
    }

    public void smoothOpenMenu() {
        // Jumps straight to the open position, where the library scrolls there with an animation.
        scrollTo(mRightMenu.getMeasuredWidth(), 0);
        if (getParent() instanceof SwipeMenuRecyclerView) {
            ((SwipeMenuRecyclerView) getParent()).onRowOpened(this);
        }
    }

    @Override
    public void smoothCloseMenu() {
        // Also jumps at once rather than animating as the library does.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
        int height = mContent.getMeasuredHeight();
        mRightMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        mContent.layout(0, 0, width, b - t);
        mRightMenu.layout(width, 0, width + mRightMenu.getMeasuredWidth(), b - t);
    }

    // Follows a horizontal drag; returns true while the row is being dragged.
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    scrollTo(Math.max(0, Math.min(mRightMenu.getMeasuredWidth(), (int) (mDownScrollX - dx))), 0);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = mDragging;
                mDragging = false;
                if (dragged && getScrollX() > mRightMenu.getMeasuredWidth() / 2) {
                    smoothOpenMenu();
                } else if (dragged) {
                    smoothCloseMenu();
                }
                return dragged;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = mDragging;
        if (track(ev)) {
            if (!wasDragging) {
                // the drag starts here: end the press the row itself may have begun
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
