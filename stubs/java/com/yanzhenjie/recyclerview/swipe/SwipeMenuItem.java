// Stand-in for the swipe RecyclerView library's SwipeMenuItem (1.0 API), written for this app: one menu button of a row.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {

    private final Context mContext;
    private int mBackground;
    private int mImage;
    private String mText;
    private int mTextColor = Color.BLACK;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        mBackground = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        mImage = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        mText = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        mWidth = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        mHeight = height;
        return this;
    }

    /**
     * Each item here becomes one clickable TextView with the image as its top compound drawable;
     * the library lays an item out as a LinearLayout holding an ImageView and a TextView.
     */
    TextView createView() {
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(mBackground);
        if (mImage != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, mImage, 0, 0);
        }
        view.setText(mText);
        view.setTextColor(mTextColor);
        view.setClickable(true);
        view.setLayoutParams(new LinearLayout.LayoutParams(mWidth, mHeight));
        return view;
    }
}
