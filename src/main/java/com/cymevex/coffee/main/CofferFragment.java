/*
 * Shows a scale page with a weight readout, a progress circle, a battery indicator and a brew
 * timer, and its buttons send one-byte commands to the scale through the BleManager singleton.
 * Other code pushes readings in through setWeightText, setUnit, updateImageLevel, setBattery and
 * setConnected. Each of these touches views bound in onCreateView, so they must be called after
 * the view exists. The timer thread only posts empty messages; the main-thread handler turns each
 * message into one more second on screen, and isStarted decides both whether ticks are posted and
 * which command the start button sends.
 */
package com.cymevex.coffee.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleInterface;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.fragment.ChemexFragment;
import com.cymevex.coffee.utils.FontUtils;
import com.vellenia.library.widget.textview.AutofitTextView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rjsv.circularview.CircleView;

public class CofferFragment extends Fragment implements View.OnClickListener {
    public static final String TAG=CofferFragment.class.getName();


    private ChemexFragment chemexFragment;
    private Button p1_button_tare;
    private ImageButton p1_button_reset;
    private AutofitTextView p1_weight_text;
    private TextView p1_timer_text;
    private TextView battery;
    private CircleView circleView;
    private Button btn_angin;

    private Button btn_g_oz;
    private LinearLayout ble_connect_layout;

    /**
     * Flipped by the start button. While it is false the Timer thread keeps running but posts
     * nothing, so the clock freezes without its thread stopping.
     */
    private boolean isStarted=false;
    /**
     * Holds the last battery level whose icon was drawn; -1 means none yet, so the next setBattery
     * always loads an icon. It is reset in onCreateView because a freshly inflated view has no
     * icon.
     */
    private int currentLevel=-1;

    /**
     * Elapsed brew time in milliseconds. Only the handler advances it, always by a whole second,
     * and the reset button clears it.
     */
    private long recordingTime=0;

    private ImageView p1_button_start;

    private Timer timer;
    /**
     * Each message counts as exactly one second, whatever its what value. The updates run on the
     * thread that built the fragment, which lets the timer thread drive text changes.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            recordingTime += 1000;
            // Integer division splits minutes and seconds: at 75000 ms, 75000/1000/60 = 1 and
            // 75000/1000%60 = 15, shown as 01:15. The "00" pattern pads each part to two digits.
            p1_timer_text.setText(new DecimalFormat("00").format(recordingTime/1000/60)+":"+new DecimalFormat("00").format(recordingTime/1000%60));

        };
    };

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;



    /**
     * Both strings go into the argument bundle so that onCreate can read them back, including
     * after the system recreates the fragment through the empty constructor.
     */
    public static CofferFragment newInstance(String param1, String param2) {
        CofferFragment fragment = new CofferFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CofferFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        Log.d(TAG, "onCreate: "+hashCode());

    }

    /**
     * Passes the value straight to the circle view. Like the setters below, it needs onCreateView
     * to have bound the view first.
     */
    public void updateImageLevel(float value) {
        circleView.setProgressValue(value);
    }

    public void setWeightText(String textWeight) {
        p1_weight_text.setText(textWeight);
    }
    public void setUnit(String unit) {
        btn_g_oz.setText(unit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Inflate the layout for this fragment
        View pageOne=inflater.inflate(R.layout.fragment_coffer,container,false);
        p1_button_reset=(ImageButton) pageOne.findViewById(R.id.p1_button_reset);
        p1_button_start=(ImageView) pageOne.findViewById(R.id.p1_button_start);
        p1_button_tare=(Button)pageOne.findViewById(R.id.p1_button_tare);
        p1_button_reset.setOnClickListener(this);
        p1_button_start.setOnClickListener(this);
        p1_button_tare.setOnClickListener(this);
        p1_weight_text=(AutofitTextView) pageOne.findViewById(R.id.p1_weight_text);
        p1_timer_text=(TextView) pageOne.findViewById(R.id.p1_timer_text);
        battery=(TextView) pageOne.findViewById(R.id.battery);

        FontUtils.setTypeface(getActivity(),p1_timer_text);
        FontUtils.setTypeface(getActivity(),p1_weight_text);
        FontUtils.setTypeface(getActivity(),p1_button_tare);
        btn_angin=(Button) pageOne.findViewById(R.id.btn_angin);
        ble_connect_layout=(LinearLayout) pageOne.findViewById(R.id.ble_connect_layout);
        btn_angin.setOnClickListener(this);

        // Reads the link state once when the view is created, so the connect prompt matches it
        // before any setConnected call arrives.
        if (BleInterface.Statues.STATE_BLE_CONNECTED == BleManager.getInstance(getActivity()).getConnectStatus()) {
            ble_connect_layout.setVisibility(View.GONE);
        }

        btn_g_oz=(Button) pageOne.findViewById(R.id.btn_g_oz);
        btn_g_oz.setOnClickListener(this);





        circleView=(CircleView) pageOne.findViewById(R.id.circleView);


        setTypeface(pageOne);
        currentLevel=-1;
        return pageOne;
    }

    private void setTypeface(View view) {

    }

    /**
     * Connecting hides the prompt but leaves the battery view untouched until setBattery shows it
     * again. Disconnecting shows the prompt and hides the battery readout.
     */
    public void setConnected(boolean isConnected) {
        if (isConnected) {
            ble_connect_layout.setVisibility(View.GONE);
        }else{
            ble_connect_layout.setVisibility(View.VISIBLE);
            battery.setVisibility(View.GONE);
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    /**
     * 设置电池电量图片
     * @param level 电量级别
     * @param str 电池文字
     */
    public void setBattery(int level, String str) {

        // Resources are reached through the activity, so the method returns early while the
        // fragment is detached.
        if (null==getActivity()) {
            return;
        }

        Log.d(TAG, "level=="+level+"str=="+str);
        // The icon is looked up by name, so a level of 3 needs a mipmap named battery_3 in the app
        // package.
        String pic_name="battery_"+level;

        battery.setVisibility(View.VISIBLE);
        try {
            // The icon and text change only when the level changes; a new str that arrives with
            // the same level is not shown.
            if (currentLevel !=level ) {
                currentLevel=level;
                // getIdentifier gives 0 for a missing name, and getDrawable then throws
                // Resources.NotFoundException, which the catch below swallows, leaving the
                // previous icon in place.
                int id=getActivity().getResources().getIdentifier(pic_name, "mipmap", "com.cymevex.coffee");
                Drawable drawable = getActivity().getResources().getDrawable(id);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                battery.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);//只放上面

                battery.setText(str);
            }

        } catch (Resources.NotFoundException e) {

        }

    }

    @Override
    public void onClick(View v) {
        // Each button maps to one BleManager action. The writes are one-byte commands, and nothing
        // here waits for or checks a reply.
        switch (v.getId()) {
            case R.id.btn_angin:  //连接按钮
                BleManager.getInstance(getActivity()).scan();
                break;
            case R.id.p1_button_tare: //去皮按钮
                byte[] tare = new byte[] { (byte) 0x54 };
                BleManager.getInstance(getActivity()).writer(tare);
                break;
            case R.id.btn_g_oz: //单位克/盎司
                byte[] uint = new byte[] { (byte) 85 };
                BleManager.getInstance(getActivity()).writer(uint);
                break;
            case R.id.p1_button_reset:  //重置时间
                // Clears the count and stops ticks, but the Timer thread stays alive, so a later
                // start reuses it instead of scheduling another.
                recordingTime=0;
                isStarted=false;
                BleManager.getInstance(getActivity()).writer(new byte[]{0X43});
                p1_timer_text.setText("00:00");
                break;
            case R.id.p1_button_start: //开始按钮
                // The first press starts the clock. The Timer is created once and kept until
                // onDestroy; its first run has delay 0, so the display reaches 00:01 almost at
                // once and then advances every 1000 ms.
                if (!isStarted) {
                    isStarted=true;
                    if(timer==null) {
                        timer=new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (isStarted) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        },0,1000);
                    }
                    // The 0X32 write is deferred by 500 ms on the main handler, so it goes out
                    // after the 0X52 write below even though it appears first.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance(getActivity()).writer(new byte[]{0X32});
                        }
                    },500);
                    BleManager.getInstance(getActivity()).writer(new byte[]{0X52});

                }else{
                    // The second press pauses: ticks stop being posted and the elapsed time is
                    // kept. The same deferred 0X32 write follows the 0X53 write.
                    isStarted=false;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance(getActivity()).writer(new byte[]{0X32});
                        }
                    },500);
                    BleManager.getInstance(getActivity()).writer(new byte[]{0X53});

                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: =");
        // This is the only place the Timer is cancelled, so the thread outlives pauses and resets
        // and ends with the fragment.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Serves fragments from the given list in order: getCount is the list size and getItem indexes
     * it directly, so positions run from 0 to size-1. Being a non-static inner class, it needs an
     * enclosing CofferFragment to be constructed.
     */
    public class MyPageAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public MyPageAdapter(List<Fragment> fragments,
                             FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            this.fragments = fragments;
            supportFragmentManager.beginTransaction().commitAllowingStateLoss();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }


}
