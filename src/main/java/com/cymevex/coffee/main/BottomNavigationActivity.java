/*
 * Runs the main screen: a left sliding menu with four entries swaps the coffee, brew, calculator
 * and data fragments into R.id.content and shows the matching toolbar item, while the navigation
 * icon opens and closes that menu. Scale frames received over Bluetooth LE through the base
 * activity's receiver are CRC-checked and decoded into weight, unit and battery level for the
 * coffee and calculator fragments, and service discovery or disconnection sets the coffee
 * fragment's connection state. A VIEW intent with an id fetches a shared coffee record, saves it
 * locally and confirms with a dialog. Coarse location is requested at runtime through
 * PermissionsDispatcher.
 */
package com.cymevex.coffee.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleInterface;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates BottomNavigationActivityPermissionsDispatcher from the
 * annotations below; onCreate and onRequestPermissionsResult call into it.
 */
@RuntimePermissions
public class BottomNavigationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BottomNavigationActivity.class.getName();

    private TextView mTextMessage;

    /**
     * Created on first use: cofferFragment in setDefaultFragment, the others when their menu entry
     * is clicked; they stay null until then, which parsData checks before updating them.
     */
    private CofferFragment cofferFragment;
    private BrewFragment brewFragment;
    private CalculatorFragment calculatorFragment;
    private DataFragment dataFragment;
    
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1000;

    private CofferData shareCoffee;

    /**
     * 侧滑菜单
     */
    private SlidingMenu slidingMenu;
    /**
     * Ids of the entries in the sliding_menu layout; each gets this activity as click listener and
     * is matched in onClick.
     */
    private int menuIds[] = {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4};

    /**
     * Forwarding the result lets the generated dispatcher run checkPermission once the permission
     * is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BottomNavigationActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * Shows a new CofferFragment in R.id.content; called once from onCreate, and onClick later
     * reuses the same instance for menu1.
     */
    private void setDefaultFragment(){
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        cofferFragment=CofferFragment.newInstance("咖啡", "咖啡");
        transaction.replace(R.id.content, cofferFragment);
        transaction.commit();
        
     
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate has already set up toolbar and title, which the listener below and
		// onClick rely on.
		super.onCreate(savedInstanceState);
        initSlidingMenu();
        
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Log.d(TAG, "onMenuItemClick: ");
                switch (item.getItemId()) {
                    case R.id.menu_data_add:
                        startActivity(new Intent(BottomNavigationActivity.this,DataChartActivity.class));
                        break;
                    case R.id.menu_hostory:
                        startActivity(new Intent(BottomNavigationActivity.this, HistoryActivity.class));
                        break;
                    case R.id.menu_settings:
                          startActivity(new Intent(BottomNavigationActivity.this, SettingsActivity.class));
                        break;
                }
                // Returning false reports the item as not consumed; the chosen activity has
                // already been started either way.
                return false;
            }
        });
        setDefaultFragment();
        bleInterface = BleManager.getInstance(this);
        
        // On Android 6.0 and later coarse location is requested at runtime; the generated method
        // calls showWhy when the system asks for a rationale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BottomNavigationActivityPermissionsDispatcher.checkPermissionWithCheck(BottomNavigationActivity.this);
        }

		Intent intent=getIntent();
		// A VIEW intent carrying a URI is treated as a shared-coffee link whose id query parameter
		// names the record to fetch.
		if(intent!=null&& Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri uri=intent.getData();
			if(uri!=null){
				String wechatId = uri.getQueryParameter("id");
				getCoffeeData(wechatId);
			}
		}
	}
	/**
	 * Kept so onDestroy can close it.
	 */
	private BleInterface bleInterface;
	/**
	 * 初始化侧滑菜单
	 */
	private void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		slidingMenu = new SlidingMenu(this);
		// 设置侧滑菜单综合样式
		slidingMenu.setMode(SlidingMenu.LEFT);
		// 设置边缘的阴影宽度
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// 设置阴影图片
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		// 设置预留屏幕的宽度
		double d = dm.widthPixels * 0.48;
		// The behind offset is the part of the content left visible beside the open menu: on a
		// 1080-pixel-wide screen it is 518.4, truncated to 518 pixels.
		slidingMenu.setBehindOffset((int) d);
		// 设置滑动的时候界面的淡入淡出
		slidingMenu.setFadeDegree(0.35f);
		// 设置触摸屏幕的模式
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 将slidingMenu添加到对应的activity上
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// 设置侧滑菜单的背景图片
		slidingMenu.setBackgroundResource(R.mipmap.bg_b);
		// 设置滑动菜单的布局
		slidingMenu.setMenu(R.layout.sliding_menu);
		// 设置菜单资源的点击事件
		for (int i = 0; i < menuIds.length; i++) {
			// Every entry routes to this activity's onClick, which tells them apart by view id.
			View menu = slidingMenu.getMenu().findViewById(menuIds[i]);
			menu.setOnClickListener(this);
		}
	}

    /**
     * Fetches a shared coffee record asynchronously; OkHttp runs the callbacks on a background
     * thread, so UI work goes through runOnUiThread and failures through showRequestFailed. The id
     * is URI-encoded before being appended to the address from Utils.getServerUrl.
     */
    private void getCoffeeData(String id){
		OkHttpClient client=new OkHttpClient();
		Request request= new Request.Builder()
				.url(Utils.getServerUrl(BottomNavigationActivity.this) + "/cymevexService/cymevex/getCoffee.do?id="+Uri.encode(id)).build();

		Call call=client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				showRequestFailed();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The response body can be read only once, so it is kept as a string for parsing.
				String res=response.body().string();
				if(shareCoffee==null){
					shareCoffee=new CofferData();
				}

				try{
					JSONObject object=new JSONObject(res);
					int code=object.optInt("code");
					// A code of 0 means success; optInt also returns 0 when "code" is absent, so
					// that case takes this branch too.
					if(code==0){
						// If "data" is absent, optJSONObject returns null and the next line
						// throws, which the catch below turns into the failure toast.
						JSONObject jsonObj= object.optJSONObject("data");
						Log.d(TAG,"jsonObj=="+jsonObj.toString());
						CofferData coffeedata=Utils.JsonToObj(jsonObj);
						CofferDataDb db=new CofferDataDb(BottomNavigationActivity.this);
						// The record is stored in the local CofferDataDb before the user is told
						// it was shared.
						db.insert(coffeedata);
						// The dialog must be built on the UI thread, not on the OkHttp callback
						// thread.
						BottomNavigationActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder=new AlertDialog.Builder(BottomNavigationActivity.this);
								builder.setTitle(getResources().getText(R.string.sharedata));
								builder.setNegativeButton(getResources().getText(R.string.ok), null);
								builder.create().show();
							}
						});

					}else{
						showRequestFailed();
					}
				}catch (Exception ex){
					showRequestFailed();
				}

			}
		});
	}
	/**
	 * Shown when Android says a rationale is needed; proceed() continues the permission request
	 * once the user taps the button.
	 */
	@OnShowRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
    void showWhy(final PermissionRequest request){
        new AlertDialog.Builder(this)
                .setMessage("权限测试")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).show();
    }
    
    /**
     * The annotation makes the dispatcher request the permission; the empty body means nothing
     * further runs after it is granted.
     */
    @NeedsPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void checkPermission(){
       
    }
    @Override
	public int getContentId() {
		return  R.layout.activity_bottom;
	}

	/**
	 * -1 makes BaseActivity show the logo instead of a text title.
	 */
	@Override
	protected int getTitleString() {
		return -1;
	}

    @Override
	public boolean isBackHide() {
		return false;
	}

    /**
     * onClick switches these items by index 0, 1 and 2, so the item order in data_add matters.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_add,menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles one scale frame from the BLE broadcast. After the CRC check, a frame starting 0x01
     * 0x02 carries the signed weight in bytes 2 to 8, its unit in bytes 9 and 10 (ASCII " g" or
     * "oz") and the battery in byte 15. A frame too short for these indexes throws
     * ArrayIndexOutOfBoundsException, which is caught and logged.
     */
    @Override
     public void parsData(byte[] data) {
        Log.d(TAG, "parsData: "+data.length);
     	try{

     	if(cheackCrc(data)){
     			Log.d(TAG, "验证正确!!");
     			if (data[0] == 0x01 && data[1] == 0x02) {

     				if (data[9] == 0x20 && data[10] == 0x67) {//g
     					// The gram reading feeds both the displayed text and the image level.
     					float value = Float.valueOf(explainCmdOfg(data));
     					if(cofferFragment!=null){
     						cofferFragment.setWeightText(value + "");
     						cofferFragment.setUnit("g");
     						cofferFragment.updateImageLevel(value);
     					}
     					if(calculatorFragment!=null){
     						calculatorFragment.setWeighText(value+"");
     	                    calculatorFragment.updateImageLevel(value);
         					calculatorFragment.setUnit("g");
         					calculatorFragment.setWaterUnit(true);
     					}
     				} else if (data[9] == 0x6f && data[10] == 0x7a) {//oz
     					float value = Float.valueOf(explainCmdOfOz(data));
     					// The text keeps the ounce value while the image level always uses grams:
     					// 1.5 oz sets the level from about 42.52 g.
     					float g = ozTog(value);
     					if(cofferFragment!=null){
     						cofferFragment.setWeightText(value + "");
     						cofferFragment.setUnit("oz");
     						cofferFragment.updateImageLevel(g);
     					}
     					if(calculatorFragment!=null){
     						calculatorFragment.setWeighText(value+"");
     	                    calculatorFragment.updateImageLevel(g);
         					calculatorFragment.setUnit("oz");
         					calculatorFragment.setWaterUnit(false);
     					}

     				}
     				Log.d(TAG, "data[15]==" + (data[15] & 0xff));
     				// 0x03 and 0x04 are tested first and leave the display unchanged; from 0x8A to
     				// 0x97 the charge is (value - 0x89) / 15, shown as round(v * 10) bars and a
     				// truncated percentage, so 0x90 gives 7/15, level 5 and "46%". 0x89 or less
     				// shows level 0 at "1%", 0x98 or more level 9 at "100%". cofferFragment exists
     				// here because onCreate creates it before the receiver is registered.
     				int value = (data[15] & 0xff);

     				if (value == 0x03 || value == 0x04) {//充电中
     				
     				} else if (value > 0x89 && value < 0x98) {

     					float dv = value - 0x89;

     					float v = dv / 15f;
     					int power = Math.round(v * 10f);
     					cofferFragment.setBattery (power, ((int) (v * 100) + "%"));
     				} else if (value <= 0x89) {

     					cofferFragment.setBattery(0, "1%");
     				} else if (value >= 0x98) {

     					cofferFragment.setBattery (9, "100%");
     				}


     			}
     		}else{
     			Log.d(TAG, "验证错误!!");
     		}
     	}catch (ArrayIndexOutOfBoundsException e){
     		Log.e(TAG, e.toString());
     	}

     }
    /**
     * The navigation icon toggles the sliding menu instead of finishing the activity.
     */
    @Override
    public void leftMenuClick() {


        if(slidingMenu.isMenuShowing()){
            slidingMenu.showContent(true);
        }else{
            slidingMenu.showMenu(true);
        }
    }
    
    /**
     * The scale counts as connected only once GATT services are discovered, not at the GATT
     * connected broadcast.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void discoveredServices(Intent intent) {
    	Log.d(TAG, "discoveredServices: ");
    	cofferFragment.setConnected (true);
   	 
    }
    @Override
    public void gattDisconnected(Intent intent) {
    	Log.d(TAG, "gattDisconnected: ");
    	cofferFragment.setConnected (false);
   	 
    }

    /**
     * Closes the BLE interface obtained in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bleInterface.close();
    }

    /**
     * Swaps in the fragment for the clicked entry, reusing an instance once created, and shows the
     * toolbar item for that page: index 0 for coffee, 1 for brew, 2 for data, none for the
     * calculator; the title changes to match.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (id) {
            case R.id.menu1:
                if(cofferFragment==null){
                    cofferFragment=CofferFragment.newInstance("咖啡", "咖啡");
                }

                transaction.replace(R.id.content,cofferFragment);
				toolbar.getMenu().getItem(0).setVisible(true);
				toolbar.getMenu().getItem(1).setVisible(false);
				toolbar.getMenu().getItem(2).setVisible(false);
                title.setText(getString(R.string.app_name));
                break;

            case R.id.menu2:
                if(brewFragment==null){
                    brewFragment=BrewFragment.newInstance("新建冲泡", "新建冲泡");
                }
               transaction.replace(R.id.content,brewFragment);
				toolbar.getMenu().getItem(0).setVisible(false);
				toolbar.getMenu().getItem(1).setVisible(true);
				toolbar.getMenu().getItem(2).setVisible(false);
                title.setText(getString(R.string.tab_brew));
                break;

            case R.id.menu3:
                if(calculatorFragment==null){
                    calculatorFragment=CalculatorFragment.newInstance("计算器", "计算器");
                }
             
                transaction.replace(R.id.content,calculatorFragment);
				toolbar.getMenu().getItem(0).setVisible(false);
				toolbar.getMenu().getItem(1).setVisible(false);
				toolbar.getMenu().getItem(2).setVisible(false);
                title.setText(getString(R.string.tab_calculator));
                break;

            case R.id.menu4:
                if(dataFragment==null){
                    dataFragment=DataFragment.newInstance(1);
                }
               
                transaction.replace(R.id.content, dataFragment);
				toolbar.getMenu().getItem(0).setVisible(false);
				toolbar.getMenu().getItem(1).setVisible(false);
				toolbar.getMenu().getItem(2).setVisible(true);
                title.setText(getString(R.string.tab_data));
                break;

        }

        // The menu is open when one of its entries is clicked, so toggling closes it before the
        // transaction is committed.
        slidingMenu.toggle(true);
        transaction.commit();
    }
}
