/*
 * Keeps one Typeface in a static field, so the font asset is read only on the first call. Later
 * calls reuse it whichever context they pass.
 */
package com.cymevex.coffee.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Gives text views the app font, assets/font/helvel.otf, loaded once.
 */
public class FontUtils {
    private static Typeface mTypeface;

    public static void setTypeface(Context context, TextView textView) {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "font/helvel.otf");
        }
        textView.setTypeface(mTypeface);
    }
}
