/*
 * Binds a list of DataAnaly records into swipeable RecyclerView rows showing flow rate, total
 * time, water and save time, and forwards taps and long presses as positions to an
 * OnItemClickListener. SwipeMenuAdapter splits view creation in two: onCreateContentView inflates
 * the row content and onCompatCreateViewHolder wraps that view in a ViewHolder caching its text
 * views. The adapter keeps the caller's list itself, so binding and getItemCount follow later
 * changes to it once the owner notifies the adapter.
 */
package com.cymevex.coffee.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.model.DataAnaly;
import com.cymevex.coffee.view.FontTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DataAnaly} and notifies the
 * {@link OnItemClickListener} of clicks and long clicks.
 */
public class MyDataRecyclerViewAdapter extends SwipeMenuAdapter<MyDataRecyclerViewAdapter.ViewHolder> {

    private final List<DataAnaly> mValues;
    private OnItemClickListener mListener;

    /**
     * Replaces the listener or, when given null, silences click and long-click callbacks, because
     * both check for null.
     */
    public void setmListener(OnItemClickListener itemClickListener) {
        mListener = itemClickListener;
    }

    public MyDataRecyclerViewAdapter(List<DataAnaly> items, OnItemClickListener itemClickListener) {
        mValues = items;
        mListener = itemClickListener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's own params apply.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_data, parent, false);
    }

    @Override
    public ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new ViewHolder(realContentView);
    }

    /**
     * Both listeners report the holder's adapter position at the time of the click, so rows
     * that moved after binding still report their current index.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is read from mValues at bind time; rebinding a recycled holder overwrites every
        // text and both listeners.
        holder.mItem = mValues.get(position);
        holder.txt_flow_rate.setText(mValues.get(position).getFlowRate());
        holder.txt_total_time.setText(mValues.get(position).getTotalTime());
        holder.txt_total_weight.setText(mValues.get(position).getWater());
        holder.txt_save_time.setText(mValues.get(position).getSaveTime());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has been
                // removed or a layout is pending, so the listener must check for it before
                // indexing its list.
                if (null != mListener) {
                    // Notify the listener that an item has been clicked.
                    mListener.onClick(holder.getAdapterPosition());
                }
            }
        });


        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been long-pressed.
                    mListener.onLongClick(holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so releasing it fires no click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up each row view once in the constructor, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final FontTextView txt_flow_rate;
        public final FontTextView txt_total_time;
        public final FontTextView txt_total_weight;
        public final FontTextView txt_save_time;
        public final ImageView imageView;
        public BaseData mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            txt_total_time = view.findViewById(R.id.txt_total_time);
            txt_flow_rate = view.findViewById(R.id.txt_flow_rate);
            txt_total_weight = view.findViewById(R.id.txt_total_weight);
            txt_save_time = view.findViewById(R.id.txt_save_time);
            imageView = view.findViewById(R.id.imageView);
        }

        @Override
        public String toString() {
            // Debug text combining the default holder string with three of the displayed values.
            return super.toString() + " '" + txt_total_time.getText() + "'" + "'" + txt_flow_rate.getText() + " '" + txt_total_weight.getText();
        }
    }

    /**
     * Both callbacks receive the adapter position rather than the data item, so the receiver
     * resolves it against its own list.
     */
    public interface OnItemClickListener {
        void onClick(int i);

        void onLongClick(int i);
    }
}
