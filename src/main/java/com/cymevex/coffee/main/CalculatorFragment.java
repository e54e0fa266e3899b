/*
 * Shows a live weight pushed in by the host and works out water from a bean weight and a ratio.
 * Two text watchers recompute water as ratio times bean whenever either field changes, and a field
 * with no digit counts as 0. The confirm button copies the live weight into the bean field and
 * saves bean and ratio through SharedPreferencesManager, where BrewFragment reads them as its
 * defaults. The unit and tare buttons each send one byte through BleManager. setWeighText, setUnit
 * and updateImageLevel let the host update the weight, the unit label and the circle progress.
 */
package com.cymevex.coffee.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.utils.FontUtils;
import com.cymevex.coffee.utils.SharedPreferencesManager;
import com.vellenia.library.widget.textview.AutofitTextView;

import rjsv.circularview.CircleView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CalculatorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CalculatorFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Progress ring, changed only through updateImageLevel.
     */
    private CircleView circleView;
    private EditText editBean;
    private TextView converter_bean;
    private TextView converter_water;
    private ImageButton p7_converter_confirm;
    private EditText p7_converter_text_weight;
    private EditText fragment_converter_ratio;

    private String mParam1;
    private String mParam2;
    private ImageButton p7_converter_tare;
    private Button btn_g_oz;
    /**
     * Shows the weight the host passes to setWeighText; confirm copies its text into the bean
     * field.
     */
    private AutofitTextView p1_weight_text;

    public CalculatorFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CalculatorFragment.
     */
    public static CalculatorFragment newInstance(String param1, String param2) {
        CalculatorFragment fragment = new CalculatorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);
        converter_bean = view.findViewById(R.id.converter_bean);
        converter_water = view.findViewById(R.id.converter_water);
        p1_weight_text = view.findViewById(R.id.p1_weight_text);
        FontUtils.setTypeface(getActivity(), p1_weight_text);
        circleView = view.findViewById(R.id.circleView);
        btn_g_oz = view.findViewById(R.id.btn_g_oz);
        btn_g_oz.setOnClickListener(this);

        editBean = view.findViewById(R.id.editBean);
        FontUtils.setTypeface(getActivity(), editBean);
        // This watcher reads fragment_converter_ratio and p7_converter_text_weight, which are
        // assigned further down. It works because the watcher fires only on later edits, after
        // onCreateView has set both fields.
        editBean.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ratio = fragment_converter_ratio.getText().toString();
                String bean = s.toString();
                // A field without a digit, such as "" or a lone ".", counts as 0.
                if (ratio == null || !ratio.matches(".*\\d.*")) ratio = "0";
                if (bean == null || !bean.matches(".*\\d.*")) bean = "0";
                // E.g. ratio "16" and bean "18.5" give 296.0, shown as "296.0".
                float water = Float.valueOf(ratio) * Float.valueOf(bean);
                p7_converter_text_weight.setText("" + water);
            }

        });
        fragment_converter_ratio = view.findViewById(R.id.fragment_converter_ratio);
        // Mirrors the bean watcher from the ratio side, so editing either field keeps the water
        // total current.
        fragment_converter_ratio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String bean = editBean.getText().toString();
                String ratio = s.toString();
                // A field without a digit, such as "" or a lone ".", counts as 0.
                if (ratio == null || !ratio.matches(".*\\d.*")) ratio = "0";
                if (bean == null || !bean.matches(".*\\d.*")) bean = "0";
                float water = Float.valueOf(ratio) * Float.valueOf(bean);
                p7_converter_text_weight.setText("" + water);
            }
        });
        p7_converter_text_weight = view.findViewById(R.id.p7_converter_text_weight);
        p7_converter_confirm = view.findViewById(R.id.p7_converter_confirm);
        p7_converter_tare = view.findViewById(R.id.p7_converter_tare);
        p7_converter_tare.setOnClickListener(this);
        p7_converter_confirm.setOnClickListener(this);
        // Runs last because it styles converter_bean, converter_water, p7_converter_text_weight
        // and fragment_converter_ratio, which must already be assigned.
        setTypeface(view);
        return view;
    }

    /**
     * Applies FontUtils' typeface to the unit and label views, which are looked up here rather
     * than kept as fields, and to several fields found earlier.
     */
    private void setTypeface(View view) {
        TextView unit_g = view.findViewById(R.id.unit_g);
        TextView unit_g2 = view.findViewById(R.id.unit_g2);
        TextView txt_ratio = view.findViewById(R.id.txt_ratio);
        TextView textView2 = view.findViewById(R.id.textView2);
        FontUtils.setTypeface(getActivity(), textView2);
        FontUtils.setTypeface(getActivity(), converter_bean);
        FontUtils.setTypeface(getActivity(), converter_water);
        FontUtils.setTypeface(getActivity(), txt_ratio);
        FontUtils.setTypeface(getActivity(), unit_g);
        FontUtils.setTypeface(getActivity(), unit_g2);
        FontUtils.setTypeface(getActivity(), p7_converter_text_weight);
        FontUtils.setTypeface(getActivity(), fragment_converter_ratio);
    }

    public void setWaterUnit(boolean cupEnable) {
    }

    /**
     * The null check lets the host push a weight before onCreateView has run; that weight is then
     * dropped.
     */
    public void setWeighText(String weight) {
        if (p1_weight_text != null) {
            p1_weight_text.setText(weight);
        }
    }

    /**
     * Unlike setWeighText, this has no null check, so onCreateView must have run first.
     */
    public void setUnit(String text) {
        btn_g_oz.setText(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Passes level straight to the CircleView, so the view must already exist.
     */
    public void updateImageLevel(float level) {
        circleView.setProgressValue(level);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Copies the live weight into the bean field, which also fires the editBean watcher. It then
     * recomputes water and stores bean and ratio for BrewFragment's defaults, e.g. weight "18.0"
     * with ratio "16" gives "288.0". A ratio without a digit, such as "" or ".", counts as 0. An
     * empty weight makes Float.valueOf throw NumberFormatException.
     */
    private void getWater() {
        String weight = p1_weight_text.getText().toString();
        // By the time setText returns, the watcher has already updated the water text. The lines
        // below compute it again the same way and then persist the inputs.
        editBean.setText(weight);
        String ratio = fragment_converter_ratio.getText().toString();
        String bean = editBean.getText().toString();
        if (ratio == null || !ratio.matches(".*\\d.*")) ratio = "0";
        float water = Float.valueOf(ratio) * Float.valueOf(bean);
        p7_converter_text_weight.setText("" + water);
        SharedPreferencesManager.getInstance(getActivity()).putStringValue("bean", bean);
        SharedPreferencesManager.getInstance(getActivity()).putStringValue("ratio",ratio);
    }

    /**
     * Confirm is handled locally by getWater. The unit and tare buttons each write one fixed byte
     * through BleManager and change nothing on screen themselves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_g_oz:
                BleManager.getInstance(getActivity()).writer(new byte[]{0x55});
                break;
            case R.id.p7_converter_confirm:
                getWater();
                break;
            case R.id.p7_converter_tare:
                BleManager.getInstance(getActivity()).writer(new byte[]{84});
                break;
        }

    }
}
