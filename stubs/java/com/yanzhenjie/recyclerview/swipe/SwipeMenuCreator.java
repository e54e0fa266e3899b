// Stand-in for the swipe RecyclerView library's SwipeMenuCreator (1.0 API), written for this app: fills the menus of each new row.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
