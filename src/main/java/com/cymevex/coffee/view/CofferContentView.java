/*
 * Shows one coffee recipe as a vertical block of labels. Construction inflates a layout into this
 * view and caches its eight TextViews, and setContentText then copies a CofferData's fields into
 * them, adding units and a ratio prefix. Every constructor chains to the three-argument one, so
 * the labels are ready before setContentText can be called.
 */
package com.cymevex.coffee.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.CofferData;

public class CofferContentView extends LinearLayout {
    /**
     * Each label field stays null until init finds it in the inflated layout.
     */
    private TextView txt_name;
    private TextView txt_grind;
    private TextView txt_total_time;
    private TextView txt_ratio;
    private TextView txt_water_temp;
    private TextView txt_bean_weight;
    private TextView txt_water_weight;
    private TextView txt_blooming_time;

    /**
     * The shorter constructors chain down so that init runs exactly once per instance.
     */
    public CofferContentView(Context context) {
        this(context, null);
    }

    public CofferContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CofferContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        // The true flag attaches the layout's views as children of this LinearLayout, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.coffer_content_view,this,true);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_grind = (TextView) findViewById(R.id.txt_grind);
        txt_total_time = (TextView) findViewById(R.id.txt_total_time);
        txt_ratio = (TextView) findViewById(R.id.txt_ratio);
        txt_water_temp = (TextView) findViewById(R.id.txt_water_temp);
        txt_bean_weight = (TextView) findViewById(R.id.txt_bean_weight);
        txt_water_weight = (TextView) findViewById(R.id.txt_water_weight);
        txt_blooming_time = (TextView) findViewById(R.id.txt_blooming_time);
    }
    public void setContentText(CofferData cofferData){
        txt_name.setText(cofferData.getCoffeeName());
        txt_grind.setText(cofferData.getGrind());
        // Total time and water weight get a unit suffix, so 180 shows as "180s", and the ratio
        // gets a prefix, so 15 shows as "1 :15".
        txt_total_time.setText(cofferData.getTotalTime()+"s");
        txt_ratio.setText("1 :"+cofferData.getRatio());
        txt_water_temp.setText(cofferData.getTemp());
        txt_bean_weight.setText(cofferData.getBean());
        txt_water_weight.setText(cofferData.getWater()+"g");
        txt_blooming_time.setText(cofferData.getTime());
    }
}
