// Stand-in for the swipe RecyclerView library's OnSwipeMenuItemClickListener (1.0 API), written for this app.
package com.yanzhenjie.recyclerview.swipe;

public interface OnSwipeMenuItemClickListener {

    /**
     * @param direction SwipeMenuRecyclerView.RIGHT_DIRECTION for an item of the right menu.
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
