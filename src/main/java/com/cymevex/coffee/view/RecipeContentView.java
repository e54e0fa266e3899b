/*
 * Shows a brewing recipe as a vertical list of rows inflated from a layout, and forwards taps on
 * those rows as edit requests. Construction inflates the rows, makes each of eight row containers
 * clickable and looks up the value text fields. setTextValue fills the fields from a CofferData
 * object, and onClick maps the tapped row's id to one Listener callback. No callbacks fire until a
 * listener has been set.
 */
package com.cymevex.coffee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.model.CofferData;

/**
 * Compound view that both hosts the recipe rows and acts as their click handler.
 */
public class RecipeContentView extends LinearLayout implements View.OnClickListener {
    private TextView text_origin, text_grind, text_coffee_weight,
            text_ratio, text_water_weight, text_water_temperature,
            text_blooming;
    private Listener listener;

    public RecipeContentView(Context context) {
        // Every constructor delegates to the three-argument one, so init runs exactly once per
        // instance.
        this(context, null);
    }

    public RecipeContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with attachToRoot true makes the rows children of this layout, which lets
        // findViewById below reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_recipe_content_basic, this, true);
        int[] ids = {R.id.layout_origin, R.id.layout_grind, R.id.layout_roast, R.id.layout_coffee_weight,
                R.id.layout_ratio, R.id.layout_temperature, R.id.layout_blooming, R.id.layout_total_duration};
        // Every listed row gets this view as its click listener, so all taps route through
        // onClick.
        for (int i = 0; i < ids.length; i++) {
            LinearLayout layout = findViewById(ids[i]);
            layout.setOnClickListener(this);
        }
        text_origin = findViewById(R.id.text_origin);

        text_grind = findViewById(R.id.text_grind);

        text_coffee_weight = findViewById(R.id.text_coffee_weight);

        text_ratio = findViewById(R.id.text_ratio);
        text_water_weight = findViewById(R.id.text_water_weight);
        text_ratio = findViewById(R.id.text_ratio);
        text_water_weight = findViewById(R.id.text_water_weight);
        text_water_temperature = findViewById(R.id.text_water_temperature);
        text_blooming = findViewById(R.id.text_blooming);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Expects init to have run and cofferData to be non-null; the other fields are passed to
     * setText unchanged.
     */
    public void setTextValue(CofferData cofferData) {
        text_origin.setText(cofferData.getCoffeeAdr());
        text_grind.setText(cofferData.getGrind());
        // A missing bean weight shows as "0" without the unit; a value such as 18 shows as "18g".
        text_coffee_weight.setText(cofferData.getBean() != null ? cofferData.getBean() + "g" : "0");
        text_ratio.setText(cofferData.getRatio());
        text_water_weight.setText(cofferData.getWater() != null ? cofferData.getWater() + "g" : "0");
        text_water_temperature.setText(cofferData.getTemp());
        text_blooming.setText(cofferData.getTime());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps arriving while no listener is set are dropped without effect.
        if (listener != null) {
            switch (id) {
                // Rows whose id has no case here, such as the total-duration row, do nothing when
                // tapped.
                case R.id.layout_origin:
                    listener.onEditOriginRequest();
                    break;
                case R.id.layout_grind:
                    listener.onEditGrindRequest();
                    break;
                case R.id.layout_roast:
                    listener.onEditRoasterRequest();
                    break;
                case R.id.layout_coffee_weight:
                    listener.onEditCoffeeWeightRequest();
                    break;
                case R.id.layout_ratio:
                    listener.onEditRatioRequest();
                    break;
                case R.id.layout_temperature:
                    listener.onEditTemperatureRequest();
                    break;
                case R.id.layout_blooming:
                    listener.onEditBloomingRequest();
                    break;
            }
        }
    }

    /**
     * Receives one callback per editable recipe field; the host decides how to edit it.
     */
    public interface Listener {

        void onEditBloomingRequest();

        void onEditGrindRequest();

        void onEditRoasterRequest();

        void onEditOriginRequest();

        void onEditCoffeeWeightRequest();

        void onEditRatioRequest();

        void onEditTemperatureRequest();

        void onEditWaterWeightRequest();
    }
}
