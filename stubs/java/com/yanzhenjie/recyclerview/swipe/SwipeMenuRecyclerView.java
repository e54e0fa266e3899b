// Stand-in for the swipe RecyclerView library's SwipeMenuRecyclerView (1.0 API), written for this app: holds the menu creator and click listener of its rows.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator mSwipeMenuCreator;
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;
    private SwipeMenuLayout mOpenedRow;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mSwipeMenuCreator = creator;
    }

    SwipeMenuCreator getSwipeMenuCreator() {
        return mSwipeMenuCreator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        mSwipeMenuItemClickListener = listener;
    }

    /**
     * Opens the right menu of the row shown at the adapter position, if that row is laid out.
     */
    public void smoothOpenRightMenu(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).smoothOpenMenu();
        }
    }

    // Only one row stays open: opening another closes it.
    void onRowOpened(SwipeMenuLayout row) {
        if (mOpenedRow != null && mOpenedRow != row) {
            mOpenedRow.smoothCloseMenu();
        }
        mOpenedRow = row;
    }

    void onMenuItemClick(SwipeMenuLayout row, int menuPosition) {
        int adapterPosition = getChildAdapterPosition(row);
        if (mSwipeMenuItemClickListener != null && adapterPosition != NO_POSITION) {
            mSwipeMenuItemClickListener.onItemClick(row, adapterPosition, menuPosition, RIGHT_DIRECTION);
        }
    }
}
