/*
 * Hosts four fragment tabs (coffer, brew, calculator, data) in a FragmentTabHost with custom
 * indicator views. onCreate must run initData before setFragment, because the host needs setup
 * with the fragment manager and content container before tabs can be added. Tab tags double as
 * keys: the change listener compares them to set the title text. It then calls updateTab, which
 * recolours every indicator so that only the current tab's label uses the highlight colour.
 */
package com.cymevex.coffee.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cymevex.coffee.R;

public class MainActivity extends BaseActivity{
    private LayoutInflater inflater;
    /**
     * Set up in initData; every other method assumes that has already happened.
     */
    private FragmentTabHost tabHost;
    private final static String TAG=MainActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setFragment();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the same listener object set in setFragment, so it stays the only listener.
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    private void setFragment() {
        View view = setTab(R.layout.tab, R.string.tab_coffer,
                R.drawable.tab_coffer);
        // The tag "tab_coffer" must match the literal checked in tabChangeListener, or switching
        // to this tab leaves the title unchanged.
        tabHost.addTab(tabHost.newTabSpec("tab_coffer").setIndicator(view),
                CofferFragment.class, null);

        view = setTab(R.layout.tab, R.string.tab_brew,
                R.drawable.tab_brew);
        tabHost.addTab(tabHost.newTabSpec("tab_brew").setIndicator(view),
                BrewFragment.class, null);

        view = setTab(R.layout.tab, R.string.tab_calculator,
                R.drawable.tab_calculator);
        tabHost.addTab(
                tabHost.newTabSpec("tab_calculator").setIndicator(view),
                CalculatorFragment.class, null);

        view = setTab(R.layout.tab, R.string.tab_data,
                R.drawable.tab_data);
        tabHost.addTab(tabHost.newTabSpec("tab_data").setIndicator(view),
                DataFragment.class, null);

        // The listener is attached only after this line, so no change callback runs here and the
        // first tab's label is highlighted directly.
        tabHost.setCurrentTab(0);
        ((TextView) tabHost.getCurrentTabView().findViewById(R.id.tab_text))
                .setTextColor(getResources().getColor(R.color.text_base));
        tabHost.setOnTabChangedListener(tabChangeListener);

    }

    private void updateTab() {
        // Child index i of the tab widget lines up with the tab index, which is why it is compared
        // with getCurrentTab.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView txt = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_text);
            ImageView img = (ImageView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_img);
            if (tabHost.getCurrentTab() == i) {
                txt.setTextColor(getResources().getColor(R.color.text_base));
            } else {
                txt.setTextColor(getResources().getColor(R.color.tab_default));
            }
        }
    }

    private View setTab(int layoutId, int textId, int drawableId) {
        // Each indicator is built in the unselected state: default text colour, the given icon as
        // background and the shared tab background colour.
        View view = inflater.inflate(layoutId, null);
        TextView txt = (TextView) view.findViewById(R.id.tab_text);
        ImageView img = (ImageView) view.findViewById(R.id.tab_img);
        txt.setText(textId);
        txt.setTextColor(getResources().getColor(R.color.tab_default));
        img.setBackgroundResource(drawableId);
        view.setBackgroundResource(R.color.tab_bg_color);
        return view;
    }

    private void initData() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        FragmentManager fragmentManager = getSupportFragmentManager();
        tabHost.setup(this, fragmentManager, R.id.realtabcontent);


    }

    private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            Log.d(TAG, "onTabChanged==>string"+ tabId);

            // An unknown tag leaves the title as it was, but updateTab still runs.
            if ("tab_coffer".equals(tabId)) {
                title.setText(getString(R.string.tab_coffer));
            }
            if ("tab_brew".equals(tabId)) {
                title.setText(getString(R.string.tab_brew));
            }
            if ("tab_calculator".equals(tabId)) {
                title.setText(getString(R.string.tab_calculator));
            }
            if ("tab_data".equals(tabId)) {
                title.setText(getString(R.string.tab_data));
            }
            updateTab();
        }
    };

    @Override
    public int getContentId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleString() {
        // Matches the first tab, which is the one selected at start.
        return R.string.tab_coffer;
    }

    @Override
    public boolean isBackHide() {
        return true;
    }

}
