// Stand-in for the swipe RecyclerView library's SwipeMenuAdapter (1.0 API), written for this app: wraps each row's content with the menus the list's creator makes.
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract View onCreateContentView(ViewGroup parent, int viewType);

    /**
     * @param realContentView the row: the content view, inside a SwipeMenuLayout when the row has
     *                        a menu.
     */
    public abstract VH onCompatCreateViewHolder(View realContentView, int viewType);

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = onCreateContentView(parent, viewType);
        if (parent instanceof SwipeMenuRecyclerView) {
            SwipeMenuCreator creator = ((SwipeMenuRecyclerView) parent).getSwipeMenuCreator();
            if (creator != null) {
                SwipeMenu leftMenu = new SwipeMenu();
                SwipeMenu rightMenu = new SwipeMenu();
                creator.onCreateMenu(leftMenu, rightMenu, viewType);
                if (!rightMenu.getMenuItems().isEmpty()) {
                    contentView = new SwipeMenuLayout(parent.getContext(), contentView, rightMenu);
                }
            }
        }
        return onCompatCreateViewHolder(contentView, viewType);
    }

    @Override
    public void onViewRecycled(VH holder) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).smoothCloseMenu();
        }
    }
}
