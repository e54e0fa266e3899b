/*
 * Lists saved brew analyses from the local database in a vertical list with a swipe menu on each
 * row. onCreateView builds the list and its adapter around the single dataAnalyList field. Each
 * onResume reloads that list from CofferDataDb, then sends a handler message that makes the
 * adapter redraw. Swiping a row reveals a right-side menu whose item deletes the record from both
 * the database and the list. Tapping a row opens the horizontal chart screen through the hosting
 * BottomNavigationActivity.
 */
package com.cymevex.coffee.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymevex.coffee.R;
import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.fragment.MyDataRecyclerViewAdapter;
import com.cymevex.coffee.model.DataAnaly;
import com.cymevex.coffee.view.RecyclerViewDivider;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing the saved brew analyses in a swipeable list.
 */
public class DataFragment extends Fragment implements MyDataRecyclerViewAdapter.OnItemClickListener {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String TAG = DataFragment.class.getName();
    /**
     * The adapter, the reload in onResume and the swipe delete all use this one list, so the code
     * clears and refills it but never replaces it.
     */
    private List<DataAnaly> dataAnalyList = new ArrayList<>();
    private MyDataRecyclerViewAdapter adapter;
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Bound to the looper of the thread that constructs the fragment. Any message, whatever its
     * what value, redraws the whole list through the adapter created in onCreateView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: ");
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DataFragment() {
    }

    @SuppressWarnings("unused")
    public static DataFragment newInstance(int columnCount) {
        DataFragment fragment = new DataFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the same menu for every view type: nothing on the left, and one red item on the right
     * that is item_menu_width wide and as tall as the row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_menu_width);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackground(R.drawable.selecte_red)
                    .setImage(R.mipmap.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Posting defers the reload until after onResume returns. It runs on the handler's looper,
        // so the database read shares that thread with the redraw that follows.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CofferDataDb cofferDataDb = new CofferDataDb(getActivity());
                List<DataAnaly> list = cofferDataDb.getDataAnaly();
                // Refilling in place keeps the list object the adapter was built with. For
                // example, with three saved rows, the list ends up holding exactly those three
                // before the redraw.
                dataAnalyList.clear();
                dataAnalyList.addAll(list);
                // Message 0 reaches handleMessage, which calls notifyDataSetChanged only after the
                // new data is in place.
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_data_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (SwipeMenuRecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new RecyclerViewDivider(getContext(), LinearLayoutManager.VERTICAL));
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            adapter = new MyDataRecyclerViewAdapter(dataAnalyList, this);
            recyclerView.setAdapter(adapter);
            recyclerView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
                @Override
                public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                    // The record is read from the list and deleted from the database before it
                    // leaves the list, because removing it first would shift every later row down
                    // one position.
                    CofferDataDb cofferDataDb = new CofferDataDb(getActivity());
                    cofferDataDb.deleteAnalyData(dataAnalyList.get(adapterPosition));
                    dataAnalyList.remove(adapterPosition);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Passes the tapped DataAnaly to ShowDataChartHorizontalActivity. The cast requires this
     * fragment to be hosted by a BottomNavigationActivity.
     */
    @Override
    public void onClick(int position) {
        Log.d(TAG, "onClick: position"+position);
        ((BottomNavigationActivity)getActivity()).startActivityWithConfferData(new Intent(getActivity(), ShowDataChartHorizontalActivity.class),dataAnalyList.get(position));
    }

    /**
     * Long presses are only logged.
     */
    @Override
    public void onLongClick(int position) {
        Log.d(TAG, "onLongClick: position"+position);
    }

}
