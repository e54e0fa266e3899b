/*
 * Receives callbacks from the WeChat open SDK. Each intent delivered to this activity, whether at
 * creation or later, is handed to the IWXAPI handler, which calls back onReq for requests coming
 * from WeChat or onResp for results of requests this app sent. A get-message request forwards the
 * incoming extras to the chart screen. A show-message request turns the app-extend object into a
 * CofferData with Utils.byte2Object and opens the record screen with it. Responses are shown as
 * toasts, and then the activity closes.
 */
package com.cymevex.coffee.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.main.DataChartActivity;
import com.cymevex.coffee.main.RecordActivity;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	public static final String TAG = WXEntryActivity.class.getName();
	
	private IWXAPI iwxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		try {
			// Exceptions thrown while parsing are only printed, and nothing calls finish, so the
			// activity stays open on the entry layout.
			iwxapi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes getIntent() in onReq return this intent rather than the one
		// that first started the activity.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Log.d(TAG, "COMMAND_GETMESSAGE_FROM_WX");
			
			//处理微信消息
			Intent intent = new Intent(this, DataChartActivity.class);
			// Copies every extra of the WeChat intent, so the chart screen can read WeChat's
			// request data.
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();
			break;

		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Log.d(TAG, "COMMAND_SHOWMESSAGE_FROM_WX");
			
			// Both casts assume this command always carries an app-extend media object; any other
			// type throws ClassCastException.
			ShowMessageFromWX.Req showreq = (ShowMessageFromWX.Req) req;
			WXAppExtendObject obj = (WXAppExtendObject) showreq.message.mediaObject;
			CofferData cofferData = (CofferData) Utils.byte2Object(obj.filePath);
			Log.d(TAG, "obj=="+cofferData);
			// If the conversion yields null, nothing is started and the activity stays open.
			if(cofferData != null){
				Intent intent2 = new Intent(this, RecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cofferData", cofferData);
				// The object is nested in a Bundle under the same key, so the receiver must read
				// the Bundle extra first and then the Serializable inside it.
				intent2.putExtra("cofferData", bundle);
				startActivity(intent2);
				finish();
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Toast.makeText(this, "baseresp.getType = " + resp.getType()+"resp.errCode=="+resp.errCode, Toast.LENGTH_SHORT).show();
		// Kept for any error code that none of the cases match.
		String message="发送返回";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			message = "成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			message = "取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			message = "发送拒绝";
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			message = "不支持错误";
			break;
		}
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		finish();
	}

}
