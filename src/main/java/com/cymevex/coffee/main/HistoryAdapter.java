/*
 * Binds brew records from a list it does not copy to swipe-capable rows and reports taps to one
 * OnItemClickListener. The owner keeps and changes that same list, and getItemCount reads its size
 * on every call, so a change shows once the owner calls notifyDataSetChanged. Rows are inflated in
 * onCreateContentView and wrapped by the swipe library before onCompatCreateViewHolder builds the
 * holder that onBindViewHolder fills.
 */
package com.cymevex.coffee.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.Utils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

class HistoryAdapter extends SwipeMenuAdapter<HistoryAdapter.ViewHolder> {
    /**
     * Shared with the caller: the constructor stores the reference, so the caller's removals and
     * reloads appear here.
     */
    private List<CofferData> cofferData;
    private Context context;
    /**
     * Null until setmListener is called; taps before that are ignored.
     */
    private OnItemClickListener mListener;
    public static final String TAG = HistoryAdapter.class.getName();

    public void setmListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public HistoryAdapter(List<CofferData> data, Context context) {
        this.context = context;
        cofferData = data;
        Log.d(TAG, "HistoryAdapter: " + cofferData.size());
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's own size parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_history_item, parent, false);

        return view;
    }

    @Override
    public HistoryAdapter.ViewHolder onCompatCreateViewHolder(View realContentView, final int viewType) {
        return new ViewHolder(realContentView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CofferData data = cofferData.get(position);
        holder.bean_weight.setText(data.getBean());
        holder.coffer_name.setText(data.getCoffeeName());
        // Water is shown in grams with a "g" suffix, so a value of 250 reads "250g".
        holder.water_weight.setText(data.getWater() + "g");
        holder.save_time.setText(data.getSaveTime());
        // The image is decoded only when bytes exist. A null or empty array shows the logo, so a
        // recycled row drops the previous record's photo.
        if (data.getImageData() != null && data.getImageData().length > 0) {
            holder.coffer_icon.setImageBitmap(Utils.byteToBitmap(data.getImageData()));
        } else {
            holder.coffer_icon.setImageResource(R.mipmap.logo_cymevex);
        }
        // The listener gets the holder's adapter position at the time of the click, an index into
        // the bound list.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        // Set on every bind like the click listener, replacing the listener left from the row's
        // previous record.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongClick(holder.getAdapterPosition());

                }
                // Returning true consumes the long press, so no click follows on release.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return cofferData.size();
    }

    /**
     * Looks up each row view once at creation, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView coffer_name;
        private TextView bean_weight;
        private TextView water_weight;
        private ImageView coffer_icon;
        private RatingBar ratingBar;
        private TextView save_time;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            coffer_name = view.findViewById(R.id.coffer_name);
            bean_weight = view.findViewById(R.id.bean_weight);
            water_weight = view.findViewById(R.id.water_weight);
            coffer_icon = view.findViewById(R.id.coffer_icon);
            ratingBar = view.findViewById(R.id.ratingBar);
            save_time = view.findViewById(R.id.save_time);
        }
    }

    /**
     * Both methods receive adapter positions taken at the moment of the gesture.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }
}
