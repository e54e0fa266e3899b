/*
 * setItems builds a vertical LinearLayout of centred TextViews, with mOffset empty rows before and
 * after the items. onMeasure fixes the view to 2*offset+1 rows, so exactly one row sits in the
 * middle. onScrollChanged maps the scroll position to an item index, and select recolours the rows
 * and notifies the listener; setSeletion does the same from code. setOffset must be called before
 * setItems, because setItems creates the padding rows and onMeasure uses the same offset.
 */
package com.cymevex.coffee.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker: the items are stacked with `offset` blank rows above and below, the row in
 * the middle of the visible ones is the selection, and every change of it reaches the listener.
 */
public class WheelView extends ScrollView {
    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout mViews;
    private final List<String> mItems = new ArrayList<>();
    /**
     * Row height in pixels, converted once from 40 dp at construction.
     */
    private final int mItemHeight;
    private int mOffset = 1;
    /**
     * Starts at -1, so the first select on a non-empty list always goes through and notifies the
     * listener.
     */
    private int mSelectedIndex = -1;
    private OnWheelViewListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        // The list is copied, so later changes to the caller's list do not reach the wheel.
        mItems.addAll(items);
        mViews.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mViews.addView(createView(""));
        }
        for (String item : items) {
            mViews.addView(createView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mViews.addView(createView(""));
        }
    }

    /**
     * Scrolls to the item; an index outside the items, such as -1 for a value not in the list,
     * selects the first one.
     */
    public void setSeletion(int position) {
        // An out-of-range index falls back to 0; for example, position 12 with 10 items selects
        // item 0.
        final int index = position < 0 || position >= mItems.size() ? 0 : position;
        select(index);
        // Selection and the listener callback happen at once, but the scroll is posted so it runs
        // after pending layout on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling by index rows puts that item in the centre row, because mOffset blank
                // rows sit above it. For example, with offset 2 and index 6, the top shows child 6
                // and the middle shows child 8, which is item 6.
                scrollTo(0, index * mItemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: offset 1 gives a 3-row view and offset 2 gives a
        // 5-row view.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounding picks the nearest row. With 40 px rows, a scroll of 59 gives index 1 (1.475)
        // and 61 gives index 2 (1.525). Indices beyond the items are skipped.
        int index = Math.round((float) t / mItemHeight);
        if (index >= 0 && index < mItems.size()) {
            select(index);
        }
    }

    private void select(int index) {
        // Repeated scroll events within the same row do nothing, so the listener fires once per
        // change. An empty list never selects anything.
        if (index == mSelectedIndex || mItems.isEmpty()) {
            return;
        }
        mSelectedIndex = index;
        // Child i shows item i-mOffset, so only the row at index+mOffset turns white, and every
        // other row, padding included, is grey.
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == index + mOffset ? Color.WHITE : Color.GRAY);
        }
        if (mListener != null) {
            // The listener is optional and receives the index together with its text.
            mListener.onSelected(index, mItems.get(index));
        }
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        return tv;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
