// Stand-in for the swipe RecyclerView library's Closeable (1.0 API), written for this app: something whose open swipe menu can be closed.
package com.yanzhenjie.recyclerview.swipe;

public interface Closeable {

    void smoothCloseMenu();
}
