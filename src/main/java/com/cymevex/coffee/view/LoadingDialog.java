/*
 * A loading dialog in the loadingDialog style that a touch outside does not cancel. Its message
 * label and progress bar are looked up in onCreate.
 */
package com.cymevex.coffee.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cymevex.coffee.R;

public class LoadingDialog extends Dialog {
    private TextView tvLoading;
    private ProgressBar progressBar;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_loading);
        setCanceledOnTouchOutside(false);
        // These views exist only after onCreate, which runs on the first create or show. Until
        // then both fields are null, and setText would fail.
        tvLoading = (TextView) findViewById(R.id.tv_load);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    public TextView getTvLoading() {
        return tvLoading;
    }

    /**
     * Replacing this field only changes which view setText writes to. It leaves the dialog's
     * layout unchanged.
     */
    public void setTvLoading(TextView tvLoading) {
        this.tvLoading = tvLoading;
    }

    public void setText(String text) {
        tvLoading.setText(text);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

}
