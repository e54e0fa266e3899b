/*
 * Lets the user build a brewing recipe in one CofferData object and then start a brew.
 * onCreateView seeds the recipe from saved bean and ratio values plus fixed defaults.
 * RecipeContentView calls back into the onEdit methods, and each one opens a wheel or list dialog
 * that writes into cofferData. Wheel dialogs snapshot the recipe first so Cancel can restore it,
 * and OK redraws the recipe view. The start button validates the recipe, sends a byte through
 * BleManager and hands cofferData to ReadyActivity through the host activity.
 */
package com.cymevex.coffee.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.SharedPreferencesManager;
import com.cymevex.coffee.view.RecipeContentView;
import com.cymevex.coffee.view.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BrewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrewFragment extends Fragment implements RecipeContentView.Listener {

    private static final String TAG = BrewFragment.class.getName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private EditText text_name;
    private ImageButton button_start;
    private ListAdapter adapter;
    private RecipeContentView recipecontent;

    private EditText editor_grinder;
    private EditText editor_dripper;

    private String mParam1;
    private String mParam2;
    /**
     * Origin names from R.array.blooming_list. The origin dialog's adapter shows this same array,
     * so a clicked position indexes straight into it.
     */
    private String[] addresses = null;
    /**
     * Grind choices from R.array.gsrind_list, offered by the grind wheel.
     */
    private String[] gsrind = null;
    /**
     * The single recipe that every dialog edits in place and that cheackData hands to
     * ReadyActivity. Its numeric fields are kept as strings and parsed with Float.valueOf whenever
     * water is recomputed.
     */
    private CofferData cofferData = new CofferData();
    private String currentBean;
    private String currentRatio;


    public BrewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BrewFragment.
     */
    public static BrewFragment newInstance(String param1, String param2) {
        BrewFragment fragment = new BrewFragment();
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
        // Both arrays are loaded here, before onCreateView, because the adapter and the grind
        // dialog read them later. The adapter wraps addresses itself, which keeps dialog positions
        // and array indexes aligned.
        addresses = getResources().getStringArray(R.array.blooming_list);
        gsrind = getResources().getStringArray(R.array.gsrind_list);
        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.origin_list_item, addresses);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        view = inflater.inflate(R.layout.fragment_brew, container, false);
        recipecontent = (RecipeContentView) view.findViewById(R.id.recipecontent);
        recipecontent.setListener(this);

        text_name = (EditText) view.findViewById(R.id.text_name);
        editor_grinder = (EditText) view.findViewById(R.id.editor_grinder);
        editor_dripper = (EditText) view.findViewById(R.id.editor_dripper);
        button_start = (ImageButton) view.findViewById(R.id.button_start);

        button_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cheackData();
                Log.d(TAG, "onClick: cofferData" + cofferData.toString());
            }
        });

        // Bean and ratio start from the values CalculatorFragment stores under "bean" and "ratio",
        // with "5.0" and "15" passed as defaults. Name, grind, time and temperature get fixed
        // values right after.
        currentBean = SharedPreferencesManager.getInstance(getActivity()).getStringValue("bean", "5.0");
        currentRatio = SharedPreferencesManager.getInstance(getActivity()).getStringValue("ratio", "15");
        cofferData.setCoffeeName("coffee");
        cofferData.setBean(currentBean);
        cofferData.setRatio(currentRatio);
        cofferData.setGrind("3.0");
        cofferData.setTime("30");
        cofferData.setTemp("90℃/194.0℉");
        String bean = cofferData.getBean();
        String ra = cofferData.getRatio();

        // Water is bean times ratio, turned into text by float concatenation: "5.0" and "15" give
        // 75.0 and the string "75.0". A stored bean or ratio that is not a number makes
        // Float.valueOf throw NumberFormatException here.
        String water = "" + Float.valueOf(bean) * Float.valueOf(ra);

        cofferData.setWater(water);
        // Pushes the seeded recipe into the view. Later edits reach the view only through a
        // dialog's OK button or an origin pick.
        recipecontent.setTextValue(cofferData);
        return view;
    }

    private void makeText(int id){
        Toast.makeText(getActivity(), getString(id), Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks the fields in a fixed order (grind, bean, ratio, temperature, time) and stops at the
     * first gap with that field's toast. Bean must also parse above 0, so "0.0" is rejected. A
     * typed name replaces the recipe name only when it is non-empty, so an empty field keeps
     * "coffee" or the last name. Only a recipe that passes every check reaches the BLE write and
     * the ReadyActivity start.
     */
    private void cheackData(){
        String name = text_name.getText().toString();
        if (!name.isEmpty()) {
            cofferData.setCoffeeName(name);
        }
        if (cofferData.getGrind() == null) {
            makeText(R.string.brew_enter_grind);
            return;
        }
        if (cofferData.getBean() == null || Float.valueOf(cofferData.getBean()) <= 0) {
            makeText(R.string.brew_enter_bean);
            return;
        }
        if (cofferData.getRatio() == null) {
            makeText(R.string.brew_enter_ratio);
            return;

        }
        if (cofferData.getTemp() == null) {
            makeText(R.string.brew_enter_temp);
            return;

        }
        if (cofferData.getTime() == null) {
            makeText(R.string.brew_enter_time);
            return;
        }
        // The byte is written before ReadyActivity starts, once for each valid launch.
        BleManager.getInstance(getActivity()).writer(new byte[]{0x32});

        Intent intent = new Intent(getContext(), ReadyActivity.class);
        ((BottomNavigationActivity) getActivity()).startActivityWithConfferData(intent, cofferData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Bean weight is edited on two wheels: whole grams from 5 to 50 and one decimal digit from 0
     * to 9. The current value is split at the dot to pick the starting positions, e.g. "18.5"
     * starts at index 13 and index 5. The value must have the form "N.D"; a part not found in its
     * list gives index -1.
     */
    @Override
    public void onEditCoffeeWeightRequest() {
        List<String> titles = new ArrayList<>();
        for (int i = 5; i <= 50; i++)
            titles.add("" + i);

        List<String> mls = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            mls.add("" + i);
        int bean = 0, ml = 0;
        if (cofferData.getBean() != null) {
            String[] beanmls = cofferData.getBean().split("\\.");
            bean = titles.indexOf(beanmls[0]);
            ml = mls.indexOf(beanmls[1]);
        } else {
            // With no bean yet, the recipe gets "5.0", the first entry of each wheel, so
            // setBeanWeight has two parts to split.
            cofferData.setBean(titles.get(0) + "." + mls.get(0));
        }
        // Each wheel changes only its own half of the bean string; the other half is read back
        // from cofferData on every move.
        WheelView.OnWheelViewListener listener = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                setBeanWeight(selectedIndex, item, true);

            }
        };
        WheelView.OnWheelViewListener mlListener = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                setBeanWeight(selectedIndex, item, false);
            }
        };
        creatTowWheelViewAlert(R.string.set_coffer_weight, titles, mls, listener, mlListener, bean, ml);
    }

    /**
     * Rebuilds bean from its two halves with one half replaced. If a ratio exists, it then
     * recomputes water by plain float concatenation, e.g. "18.5" and "15" give "277.5". The view
     * is not redrawn here: OK redraws it and Cancel restores the snapshot.
     */
    private void setBeanWeight(int selectedIndex, String item, boolean isBean) {
        String[] beanmls = cofferData.getBean().split("\\.");
        if (isBean)
            beanmls[0] = item;
        else
            beanmls[1] = item;
        cofferData.setBean(beanmls[0] + "." + beanmls[1]);
        if (cofferData.getRatio() != null) {
            String bean = cofferData.getBean();
            String ra = cofferData.getRatio();
            String water = "" + Float.valueOf(bean) * Float.valueOf(ra);

            cofferData.setWater(water);
        }
        Log.d(TAG, "bean==>" + cofferData.getBean());
    }

    @Override
    public void onEditRoasterRequest() {

    }

    @Override
    public void onEditOriginRequest() {
        Log.d("tag", "onEditBloomingRequest");
        // Origin uses a plain list dialog with no snapshot. A click stores the chosen name and
        // redraws the view at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        builder.setTitle(R.string.blooming_title);
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selText = addresses[which];
                        cofferData.setCoffeeAdr(selText);
                        recipecontent.setTextValue(cofferData);
                    }
                }


        );

        AlertDialog dialog = builder.create();
        dialog.show();

    }


    @Override
    public void onEditWaterWeightRequest() {

    }

    @Override
    public void onEditRatioRequest() {

        // Ratios run from 5 to 30. A stored ratio that is not in the list gives index -1. With no
        // ratio, the recipe gets "6", which matches start index 1.
        List<String> titles = new ArrayList<>();
        for (int i = 5; i <= 30; i++) {
            titles.add("" + i);
        }

        int index = 1;
        String text = cofferData.getRatio();
        if (text != null) {
            index = titles.indexOf(cofferData.getRatio());
        } else {
            cofferData.setRatio(titles.get(1));
        }

        // Each move stores the ratio and recomputes water as bean times ratio, formatted with
        // ".0": 18.5 × 16 = 296 gives "296.0". Unlike setBeanWeight, this output always has one
        // decimal and drops the leading zero below 1, so 0.5 becomes ".5".
        WheelView.OnWheelViewListener listener = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                cofferData.setRatio(item);
                if (cofferData.getBean() != null) {
                    String text = cofferData.getBean();
                    Log.d(TAG, "onSelected: value=" + Float.valueOf(text));
                    Log.d(TAG, "onSelected: value=" + Integer.valueOf(cofferData.getRatio()));
                    DecimalFormat df = new DecimalFormat(".0");
                    String water = df.format(Float.valueOf(text) * Float.valueOf(cofferData.getRatio()));
                    cofferData.setWater(water);
                    Log.d(TAG, "onSelected: water=" + water);
                }
            }
        };

        createAlertDialog(R.string.set_water_ratio, titles, listener, index);
    }

    @Override
    public void onEditTemperatureRequest() {
        List<String> titles = new ArrayList<>();
        for (int i = 80; i <= 95; i++) {
            // Each label is built as C℃/(1.8*C+32)℉. For 90 this gives "90℃/194.0℉", the exact
            // default set in onCreateView, so indexOf finds it at index 10.
            double tf = ((1.8 * i) + 32);
            String txt = i + "℃/" + (float) tf + "℉";
            titles.add(txt);
        }
        // With no temperature set, the recipe gets the label for 81℃, which matches start index 1.
        // A stored value that is not one of the built labels gives index -1.
        int index = 1;
        String text = cofferData.getTemp();
        if (text != null) {
            index = titles.indexOf(cofferData.getTemp());
        } else {
            cofferData.setTemp(titles.get(1));
        }
        WheelView.OnWheelViewListener listener = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                cofferData.setTemp(item);
            }
        };
        createAlertDialog(R.string.set_water_temp, titles, listener, index);
    }

    /**
     * The listener writes each selection into cofferData as the wheel moves. Both buttons dismiss
     * the dialog; OK redraws recipecontent and Cancel puts the earlier values back.
     */
    private void createAlertDialog(int titleName, List<String> titles, WheelView.OnWheelViewListener listener, int index) {
        // The snapshot is taken before the dialog opens because the wheel listener writes into
        // cofferData on every move. Cancel copies these six values back.
        final String[] values = recipeValues();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        builder.setTitle(titleName);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.wheel_view, null, false);
        WheelView my_wheel = inflate.findViewById(R.id.wheel_view_wv);
        my_wheel.setOffset(2);
        my_wheel.setItems(titles);
        my_wheel.setSeletion(index);

        my_wheel.setOnWheelViewListener(listener);
        builder.setView(inflate);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRecipeValues(values);
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recipecontent.setTextValue(cofferData);

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as createAlertDialog, but with two wheels on one layout, each with its own
     * listener and start index. The shared snapshot restores bean and water together on Cancel.
     */
    private void creatTowWheelViewAlert(int id, List<String> beans, List<String> mls,
                                        WheelView.OnWheelViewListener listener, WheelView.OnWheelViewListener mlListener, int bean, int ml) {
        final String[] values = recipeValues();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        builder.setTitle(id);
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.wheel_view_tow, null, false);
        WheelView wheel_beand = inflate.findViewById(R.id.wheel_view_wv1);
        wheel_beand.setOffset(2);
        wheel_beand.setItems(beans);
        wheel_beand.setSeletion(bean);

        wheel_beand.setOnWheelViewListener(listener);

        WheelView wheel_ml = inflate.findViewById(R.id.wheel_view_wv2);
        wheel_ml.setOffset(2);
        wheel_ml.setItems(mls);
        wheel_ml.setSeletion(ml);
        wheel_ml.setOnWheelViewListener(mlListener);
        builder.setView(inflate);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setRecipeValues(values);
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recipecontent.setTextValue(cofferData);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The recipe values that the wheels change, in the order setRecipeValues takes them.
     */
    private String[] recipeValues() {
        return new String[]{cofferData.getBean(), cofferData.getRatio(), cofferData.getWater(),
                cofferData.getTemp(), cofferData.getTime(), cofferData.getGrind()};
    }

    /**
     * Positions must match recipeValues: bean, ratio, water, temperature, time, grind.
     */
    private void setRecipeValues(String[] values) {
        cofferData.setBean(values[0]);
        cofferData.setRatio(values[1]);
        cofferData.setWater(values[2]);
        cofferData.setTemp(values[3]);
        cofferData.setTime(values[4]);
        cofferData.setGrind(values[5]);
    }

    @Override
    public void onEditBloomingRequest() {
        // Blooming times run from 0 to 75 seconds in steps of 5, each labelled with "sec". The
        // recipe stores time without the suffix, so the lookup appends it: the default "30" finds
        // "30sec" at index 6. With no time, the recipe gets the label at index 1, "5sec", suffix
        // included.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i <= 15; i++) {
            titles.add((i * 5 + "sec"));
        }
        int index = 1;
        String text = cofferData.getTime();
        if (text != null) {
            index = titles.indexOf(cofferData.getTime() + "sec");
        } else {
            cofferData.setTime(titles.get(1));
        }
        WheelView.OnWheelViewListener listener = new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // drop the "sec" suffix
                String substring = item.substring(0, item.length() - 3);
                cofferData.setTime(substring);
            }
        };


        createAlertDialog(R.string.set_blooming, titles, listener, index);
    }

    @Override
    public void onEditGrindRequest() {
        // Grind choices come from the array loaded in onCreate, wrapped by Arrays.asList as a
        // fixed-size list view. The default "3.0" is found only if that exact string is an entry
        // of the array; otherwise index is -1.
        List<String> titles = Arrays.asList(gsrind);
        int index = 1;
        String text = cofferData.getGrind();
        if (text != null) {
            index = titles.indexOf(cofferData.getGrind());
        } else {
            cofferData.setGrind(titles.get(1));
        }
        WheelView.OnWheelViewListener listener = new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, String item) {

                cofferData.setGrind(item);
            }
        };
        createAlertDialog(R.string.set_recipe_grind, titles, listener, index);
    }
}
