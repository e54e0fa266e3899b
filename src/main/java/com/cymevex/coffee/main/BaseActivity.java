/*
 * Provides the shared shell for the app's screens: subclasses supply the layout, title, logo and
 * toolbar icons through abstract and overridable hooks, and onCreate builds the toolbar and tinted
 * status bar from them. While an activity is resumed, a broadcast receiver takes Bluetooth LE
 * events and routes each action to an empty hook that subclasses override, with received bytes
 * going to parsData. It also offers a loading dialog with an optional timed dismissal and a way to
 * pass a Serializable BaseData between activities. Helpers check a scale frame's CRC and decode
 * its ASCII weight digits in grams or ounces.
 */
package com.cymevex.coffee.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleInterface;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.utils.StringHexUtils;
import com.cymevex.coffee.utils.SystemBarTintManager;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

	private ImageView titla_logo;
	public Toolbar toolbar;
	public TextView title;

	/**
	 * Layout resource that onCreate passes to setContentView; it must contain the toolBar,
	 * titleLabel, titla_logo and right_icon views, since onCreate looks them all up and uses them
	 * without null checks.
	 */
	public abstract int getContentId();

	

    /**
     * String resource for the title text; returning -1 hides the text title and falls back to the
     * logo from getImageLogo.
     */
    protected abstract int getTitleString();
    
    /**
     * When true, no navigation icon or click handler is set, so leftMenuClick is never triggered
     * from the toolbar.
     */
    public abstract boolean isBackHide();
    
    protected void rightMenuClick(){}
    
    
    private ImageView right_icon;
    /**
     * Navigation icon shown when isBackHide is false; tapping it calls leftMenuClick, which
     * finishes the activity unless a subclass overrides it.
     */
    public int  leftMenuResource(){
    	return R.mipmap.back;
    }
    /**
     * Shown only when getTitleString returns -1; if both return -1, neither the title nor the logo
     * is made visible.
     */
    public  int getImageLogo(){
    	return R.mipmap.logo_cymevex;
    	
    }
    /**
     * Returning -1 leaves the right icon's visibility as the layout defines it; the click listener
     * that calls rightMenuClick is attached in either case.
     */
    public int getRightIcon(){
    	return  -1;
    }
    /**
     * Order matters: the content view must be set before any findViewById, and init runs before
     * the toolbar is built, so getConfferData already holds the passed data when a subclass
     * continues after super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentId());
        statusBarColor();
        init(getIntent());
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        // An empty title keeps the toolbar from drawing its own title text, leaving the titleLabel
        // view as the visible title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
       if(!isBackHide()){
    	   toolbar.setNavigationIcon(leftMenuResource());
           toolbar.setNavigationOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   leftMenuClick();
               }
           });  
       }
     
       title = (TextView) findViewById(R.id.titleLabel);
       titla_logo=(ImageView)findViewById(R.id.titla_logo);
       if(getTitleString()!=-1){
    	   title.setText(getTitleString());  
    	   title.setVisibility(View.VISIBLE); 
       }else if(getImageLogo()!=-1){
    	   titla_logo.setImageResource(getImageLogo());
    	   titla_logo.setVisibility(View.VISIBLE);
       }
       
      
      right_icon =(ImageView)findViewById(R.id.right_icon);
       right_icon.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   rightMenuClick();
           }
       });  
       if(getRightIcon()!=-1){
    	   right_icon.setVisibility(View.VISIBLE);
    	   right_icon.setImageResource(getRightIcon());
       }
    }
    
    private LoadingDialog mDialog;
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread; the DIALOG message is the timed dismissal scheduled by showLoadDialog.
     */
    private Handler mHandler=new Handler(){
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case DIALOG:
    			mDialog.dismiss();
    			mDialog=null;
    			break;
    		}
    	};
    };
    /**显示dialog**/
    public void showLoadDialog(long delay){
    	
    	// Only one dialog exists at a time: a call while one is showing does nothing, not even
    	// rescheduling its delay. A delay of -1 keeps the dialog until dissmissLoadDialog; any
    	// other value, such as 3000, dismisses it after 3000 ms.
    	if(mDialog==null){
    		mDialog=new LoadingDialog(this);
    		mDialog.show();
    		if(delay!=-1){
    			mHandler.sendEmptyMessageDelayed(DIALOG, delay);
    		}
    		
    	}
    }
    /***隐藏dialog**/
    public void dissmissLoadDialog(){
    	
    	if(mDialog!=null){
    		// Cancels a pending timed dismissal so it cannot later close a dialog shown by a newer
    		// showLoadDialog call.
    		mHandler.removeMessages(DIALOG);
    		mDialog.dismiss();
    		mDialog=null;
    	}
    }
    /**
     * Message code shared by mHandler and the two dialog methods.
     */
    private static final int DIALOG=4;
    /**关闭dialog并提示请求失败，可在任意线程调用**/
    public void showRequestFailed(){
    	// The dialog and the toast must be touched on the UI thread, which lets network callbacks
    	// on worker threads call this directly.
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			dissmissLoadDialog();
    			Toast.makeText(BaseActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
    		}
    	});
    }
	/**
	 * Anything other than STATE_BLE_CONNECTED shows the ble_noconnect toast and returns false, so
	 * callers can simply stop when it fails.
	 */
	public boolean isConnected() {
		BleManager ble = BleManager.getInstance(this);
		if (ble.getConnectStatus() != BleInterface.Statues.STATE_BLE_CONNECTED) {
			Toast.makeText(this, getString(R.string.ble_noconnect), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

    /**
     * The receiver is registered here and unregistered in onPause, so BLE broadcasts reach an
     * activity only while it is in the foreground; the two calls must stay paired, since
     * unregistering a receiver that isn't registered throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver,makeFilter());
    }
    
    public void leftMenuClick(){
    	finish();
    }
    @Override
	protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
    /**
     * Lists exactly the action strings compared in the receiver below; an action handled there
     * must also be added here, or it is never delivered.
     */
    private IntentFilter makeFilter(){
    	IntentFilter filter=new IntentFilter();
    	filter.addAction("ACTION.ACTION_GATT_CONNECTED");
    	filter.addAction("ACTION.ACTION_GATT_DISCONNECTED");
    	filter.addAction("ACTION.ACTION_GATT_SERVICES_DISCOVERED");
    	filter.addAction("action_gatt_device_searched");
    	filter.addAction("ACTION.ACTION_DATA_AVAILABLE");
    	filter.addAction("bluetooth.le.STOP_LE_SCAN");
    	 
    	return filter;
    }
     /**
      * Each listed action goes to one hook and others are ignored; the data action hands over the
      * ACTION.EXTRA_DATA byte array, which is null if the sender attached none.
      */
     private  BroadcastReceiver  receiver=new BroadcastReceiver() {

         @Override
         public void onReceive(Context context, Intent intent) {
        	 String action=intent.getAction();
        	
        	 if("ACTION.ACTION_GATT_CONNECTED".equals(action)){
        		 gattConnected(intent);
        	 }else if("ACTION.ACTION_DATA_AVAILABLE".equals(action)){
        		byte value[]= intent.getByteArrayExtra("ACTION.EXTRA_DATA");
        		parsData(value);
        	 }else if("ACTION.ACTION_GATT_DISCONNECTED".equals(action)){
        	       
        		gattDisconnected(intent);
        	 }else if("ACTION.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
        		 discoveredServices(intent);
        	 }else   if("action_gatt_device_searched".equals(action)){
        		 searcheDevic(intent);
        	 }else  if("bluetooth.le.STOP_LE_SCAN".equals(action)){
        		 stopSearch();
        	 }
        	 
        	
        	 
         }
     };
    
     /**
      * Empty defaults, so a subclass overrides only the events it handles.
      */
     public void stopSearch(){};
     public void parsData(byte data[]){};
     public void searcheDevic(Intent intent){
    	  
     };
     public void discoveredServices(Intent intent){
    	   
     };
     public void gattDisconnected(Intent intent){};
     public void gattConnected(Intent intent){
    	 
     }
     /***intent传递salver**/
     private BaseData confferData;
     public BaseData getConfferData(){
    	 return confferData;
     }
    /**
     * Reads the Bundle stored under "cofferData" and then the BaseData inside it under the same
     * key, the layout that startActivityWithConfferData writes.
     */
    private void init(Intent intent){
    	if(intent!=null){
    		Bundle bundle=intent.getBundleExtra("cofferData");
        	if(bundle!=null){
        		confferData=(BaseData) bundle.getSerializable("cofferData");
        	}
    	}
    }
    /**启动Activity传递salver**/
    public void startActivityWithConfferData(Intent intent,BaseData data){
    	// The data goes into its own Bundle rather than straight onto the intent, matching what
    	// init reads back in the started activity.
    	Bundle bundle=new Bundle();
    	bundle.putSerializable("cofferData", data);
    	intent.putExtra("cofferData", bundle);
    	startActivity(intent);
    }
    /**
     * The translucent flag is set only on KitKat or later, while the tint manager is created and
     * applied on every version.
     */
    private void statusBarColor(){ 
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
    	        Window window = getWindow();  
    	        // Translucent status bar  
    	        window.setFlags(  
    	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,  
    	                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
    	    }  
    	
    	 // create our manager instance after the content view is set。
    	 SystemBarTintManager tintManager = new SystemBarTintManager(this);  
    	 // enable status bar tint 设置系统状态栏处于可操纵状态  
    	 tintManager.setStatusBarTintEnabled(true);   	 
    	 //设置状态的背景颜色，Android4.4以上可以对状态栏着色
    	 tintManager.setStatusBarTintResource(R.color.acaia_black);  
    } 
    /**
     * Rebuilds six payload bytes in the order 8, 6, 7, 5, 4, 3 and computes their CRC-16 with
     * Utils.calcCrc16; the frame is valid when data[13] holds the high byte and data[12] the low
     * byte. For a CRC of 0x1A2B, data[13] must be 0x1A and data[12] 0x2B. Frames shorter than 14
     * bytes throw ArrayIndexOutOfBoundsException.
     */
    public boolean cheackCrc(byte data[]){
		byte crc_data[] = new byte[6];
		crc_data[0] = data[8];
		crc_data[1] = data[6];
		crc_data[2] = data[7];
		crc_data[3] = data[5];
		crc_data[4] = data[4];
		crc_data[5] = data[3];

		int crc = Utils.calcCrc16(crc_data, 0, 6);

		int crc_h = (crc >> 8) & 0xff;
		int crc_l = (crc >> 0) & 0xff;

		// Masking with 0xff turns the signed bytes into 0..255 so they compare with the unsigned
		// CRC halves.
		if ((crc_h == (data[13] & 0xff)) && (crc_l == (data[12] & 0xff))) {
			Log.d("BasActivity", "value===" + crc + "data[12]==" + (data[12] & 0xff) + "data[13]==" + (data[13] & 0xff));
			return true;
		} else {
			Log.d("BaseActivity","error=="+StringHexUtils.Bytes2HexString(data));
			Log.d("BasActivity", "value===" + crc + "cheackdata==" + StringHexUtils.Bytes2HexString(crc_data));
			return false;

		}
	}
	/**
	 * Decodes the gram reading: data[2] is the ASCII sign, where '-' (0x2d) adds a minus and '+'
	 * (0x2b) adds nothing, and bytes 3 to 7 are ASCII digits turned into values by subtracting '0'
	 * (0x30). Bytes "0","1","2","3","4" give "0123.4", which Float.valueOf reads as 123.4.
	 */
	public String explainCmdOfg(byte data[]){

		StringBuilder sb=new StringBuilder();
		if(data[2]==0x2b){

		}else if(data[2]==0x2d){
			sb.append("-");
		}

		sb.append(data[3]-0x30).append(data[4]-0x30).append(data[5]-0x30)
				.append(data[6]-0x30).append(".").append(data[7]-0x30);

		return sb.toString();
	}
	/**
	 * Same sign rule as explainCmdOfg, but six digits from bytes 3 to 8 with the point after the
	 * second: "0","1","2","3","4","5" give "01.2345".
	 */
	public String explainCmdOfOz(byte data[]){

		StringBuilder sb=new StringBuilder();
		if(data[2]==0x2b){

		}else if(data[2]==0x2d){
			sb.append("-");
		}

		sb.append(data[3]-0x30).append(data[4]-0x30).append(".").
				append(data[5]-0x30).append(data[6]-0x30).append(data[7]-0x30).append(data[8]-0x30);

		return sb.toString();

	}
	/**
	 * Converts ounces to grams at 28.3495231 g per ounce; 2 oz gives about 56.70 g.
	 */
	public float ozTog(float oz){
		return (float) (oz*28.3495231);
	}

}
