// Stand-in for the SlidingMenu library's SlidingMenu, written for this app: a left menu behind the activity content, shown by sliding the content right, by code or, in full-screen touch mode, by dragging it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private static final int DURATION = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private View mMenu;
    private Drawable mShadow;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mMode = LEFT;
    private int mTouchMode = TOUCHMODE_FULLSCREEN;
    private boolean mShowing;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SlidingMenu(Activity activity) {
        this((Context) activity);
    }

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The mode is only stored: the menu always sits on the left here, while the library also puts
     * it on the right or on both sides for its RIGHT and LEFT_RIGHT modes.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        // the menu fills the width left of the part of the content that stays visible
        mBehind.setPadding(0, 0, offset, 0);
        if (mShowing) {
            mAbove.setTranslationX(openX());
        }
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Only TOUCHMODE_FULLSCREEN lets a drag open the menu here; any other value turns dragging
     * off, while the library's margin mode still drags from a strip at the screen edge.
     */
    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    /**
     * Moves the children of the activity's content view into the sliding part and puts this view,
     * with the menu behind, in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and the content's children are always moved, as with
        // SLIDING_CONTENT; the library's SLIDING_WINDOW, which slides the whole window decor
        // including the action bar, is not done here.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) {
            mAbove.setBackgroundResource(background);
        } else {
            mAbove.setBackgroundColor(Color.WHITE);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mBehind.removeAllViews();
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false);
        mBehind.addView(mMenu);
    }

    public View getMenu() {
        return mMenu;
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void showMenu(boolean animate) {
        mShowing = true;
        mBehind.setVisibility(VISIBLE);
        slideTo(openX(), animate);
    }

    public void showContent(boolean animate) {
        mShowing = false;
        mBehind.setVisibility(INVISIBLE);
        slideTo(0, animate);
    }

    public void toggle(boolean animate) {
        if (mShowing) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private int openX() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - mBehindOffset);
    }

    private void slideTo(float x, boolean animate) {
        mAbove.animate().cancel();
        if (animate) {
            mAbove.animate().translationX(x).setDuration(DURATION)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            invalidate();
                        }
                    }).start();
        } else {
            mAbove.setTranslationX(x);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mShowing) {
            mAbove.animate().cancel();
            mAbove.setTranslationX(openX());
        }
    }

    // A tap on the part of the content still visible beside the open menu closes the menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mShowing) {
            return ev.getX() >= mAbove.getTranslationX();
        }
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mShowing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent(true);
            }
            return true;
        }
        drag(ev);
        return mTouchMode == TOUCHMODE_FULLSCREEN || super.onTouchEvent(ev);
    }

    // With TOUCHMODE_FULLSCREEN a rightward drag on the closed content pulls the menu out; it
    // stays open when let go past a third of the way. Leftward drags stay with the content.
    private boolean drag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && mTouchMode == TOUCHMODE_FULLSCREEN && dx > mTouchSlop
                        && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mBehind.setVisibility(VISIBLE);
                }
                if (mDragging) {
                    mAbove.setTranslationX(Math.min(openX(), dx));
                    invalidate();
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = mDragging;
                mDragging = false;
                if (dragged && mAbove.getTranslationX() > openX() / 3) {
                    showMenu(true);
                } else if (dragged) {
                    showContent(true);
                }
                return dragged;
            default:
                return mDragging;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float x = mAbove.getTranslationX();
        if (x <= 0) {
            return;
        }
        // darken the menu while it is only partly uncovered
        int open = openX();
        float fraction = open > 0 ? Math.min(1f, x / open) : 1f;
        int alpha = (int) (mFadeDegree * (1f - fraction) * 255);
        if (alpha > 0) {
            canvas.save();
            canvas.clipRect(0, 0, x, getHeight());
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        if (mShadow != null && mShadowWidth > 0) {
            mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
            mShadow.draw(canvas);
        }
    }
}
