/*
 * A text view that replaces its typeface with a font loaded from the app's assets. Each
 * constructor calls init after the superclass constructor, so this font overrides any typeface set
 * through XML attributes.
 */
package com.cymevex.coffee.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        super(context);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The font file is read from assets again for every new instance.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/helvel.otf");
        setTypeface(typeface);
    }
}
