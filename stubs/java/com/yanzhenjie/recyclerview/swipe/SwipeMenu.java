// Stand-in for the swipe RecyclerView library's SwipeMenu (1.0 API), written for this app: the items of one side of a row.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> mMenuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }
}
