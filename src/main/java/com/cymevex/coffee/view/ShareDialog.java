/*
 * Dialog that previews a share image, takes text input and lets the user choose between sharing as
 * an image or as a link. Views are looked up and wired in onCreate, so setBitmap and getContent
 * depend on the dialog having been created first. Button taps are reported through OnCloseListener
 * together with the current choice, which the radio buttons keep in isSelectedLink.
 */
package com.cymevex.coffee.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cymevex.coffee.R;

public class ShareDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private ImageView share_image;
    /**
     * Tracks which radio button is checked; false means image.
     */
    private boolean isSelectedLink = false;//default image means false
    private RadioButton rb_image,rb_link;
    private TextView cancel,submit,tv_create_image;
    private OnCloseListener listener;
    private Context mContext;
    private EditText content;
    /**
     * Returns null until onCreate has looked up the input field.
     */
    public EditText getContent() {
        return content;
    }

    public ShareDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public ShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected ShareDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public void setOnCloseListener(OnCloseListener listener){
        this.listener=listener;
    }

    /**
     * share_image is assigned only in onCreate, so this must be called after the dialog has been
     * created.
     */
    public void setBitmap(Bitmap bitmap) {
        share_image.setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_to_wx);
        // Taps outside the dialog do not dismiss it, so it closes through the cancel button or the
        // listener.
        setCanceledOnTouchOutside(false);

        share_image = (ImageView) findViewById(R.id.share_image);
        content = findViewById(R.id.content);
        cancel = (TextView) findViewById(R.id.cancel);
        submit = (TextView) findViewById(R.id.submit);
        tv_create_image = (TextView) findViewById(R.id.tv_create_image);
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        tv_create_image.setOnClickListener(this);
        rb_image = (RadioButton) findViewById(R.id.rb_image);
        rb_link = (RadioButton) findViewById(R.id.rb_link);
        rb_link.setOnCheckedChangeListener(this);
        rb_image.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Cancel reports confirm false and then dismisses the dialog itself.
            case R.id.cancel: {
                if (listener != null)
                    listener.onClick(this, false,isSelectedLink);
                this.dismiss();
                break;
            }
            // Submit reports confirm true but leaves the dialog open; closing it is up to the
            // listener.
            case R.id.submit: {
                if (listener != null)
                    listener.onClick(this, true,isSelectedLink);
                break;
            }
            // Asks the listener to save the image; the dialog's state is left unchanged.
            case R.id.tv_create_image:{
                if (listener != null)
                    listener.onSaveImage();
                break;
            }
        }
    }

    /**
     * confirm tells cancel from submit, and isLink carries the radio choice at the moment of the
     * tap.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm,boolean isLink);

        void onSaveImage();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // Only the checked event counts, so the uncheck event of the other button cannot overwrite
        // the choice.
        if (id == rb_link.getId() && isChecked) {
            isSelectedLink = true;
        }
        if (id == rb_image.getId() && isChecked) {
            this.isSelectedLink = false;
        }

    }
}
