/*
 * A horizontal row with an icon and a label, set up from XML attributes. init reads the text, path
 * and icon from the styleable, inflates the row layout into this view, fills in the label and
 * icon, and sets equal padding on all four sides. The getters return the values read from the
 * attributes, and the path is only stored for callers.
 */
package com.cymevex.coffee.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.coffee.R;

/**
 * Custom Text View with left icon
 */
public class IConTextView extends LinearLayout {
    private String mText;
    private Drawable mDrawable;
    private String mPath;
    private TextView textView;
    private ImageView icon;

    public IConTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public IConTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public IConTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes: index 2 is the text, 1 the path, 0 the icon drawable
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IConTextView
                , defStyle, 0);

        if (a.hasValue(2)) {
            mText = a.getString(2);
        }
        // Unlike the text and the drawable, the path is read with no presence check, so it is null
        // when the attribute is absent.
        mPath = a.getString(1);
        if (a.hasValue(0)) {
            mDrawable = a.getDrawable(0);
            // Registering this view as the drawable's callback lets the drawable ask this view to
            // redraw.
            mDrawable.setCallback(this);
        }
        // The TypedArray must be recycled once every value has been read, and it must not be used
        // afterwards.
        a.recycle();


        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.icon_textview, this, true);
        textView = (TextView) findViewById(R.id.textView);
        textView.setText(mText);
        icon = (ImageView) findViewById(R.id.iconView);
        icon.setImageDrawable(mDrawable);

        int padding = getResources().getDimensionPixelOffset(R.dimen.pandding_for_icon_textview);
        setPadding(padding, padding, padding, padding);

    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Marks the whole row as selected, and state-dependent backgrounds can react to that state.
     */
    public void setBgSelected() {
        setSelected(true);
    }

    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public String getPath() {
        return mPath;
    }
}
