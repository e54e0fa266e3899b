/*
 * Shows one saved brew record, taken from the inherited getConfferData, and lets the user restart
 * a brew from it or share it. setUpView fills the pour curve, photo, content, remarks and
 * assessment icons from confferData and wires two buttons. The start button writes to the BLE
 * device and opens RecordActivity with the same record. The share button posts the record as JSON
 * to the brew server. On success, the returned id becomes a share URL, which is encoded as a QR
 * code and shown in a ShareDialog for WeChat sharing or for saving through the permission
 * dispatcher. The handler field carries work back to the UI thread and dismisses the progress
 * dialog.
 */
package com.cymevex.coffee.main;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.ble.BleManager;
import com.cymevex.coffee.model.Assess;
import com.cymevex.coffee.model.BaseData;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.ShareToWXUtils;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.CofferContentView;
import com.cymevex.coffee.view.PourOverView;
import com.cymevex.coffee.view.ShareDialog;
import com.google.zxing.WriterException;
import com.vellenia.library.utils.ImageUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zxing.encoding.EncodingHandler;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class DataSaveActivity extends BaseActivity {
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    public static final String TAG = DataChartActivity.class.getName();
    private CofferData confferData;
    private PourOverView overview;
    private FloatingActionButton button_start, share_btn;
    private TextView txt_remark;
    private LinearLayout assess_content;
    private ImageView img_coffer;
    private CofferContentView contentView;
    /**
     * Read from the intent's "share" extra; when true, the share button is hidden.
     */
    private boolean isShare = false;
    private IWXAPI api;
    private int mTargetScene = 0;
    /**
     * Non-null while a share request is in progress. handleMessage dismisses it and resets it to
     * null, so the next share tap builds a new one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Any message, whatever its what value, dismisses the progress dialog, and the share flow
     * sends 1. Runnables posted to this handler run their own code and never reach handleMessage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseData data = getConfferData();
        Intent intent = getIntent();
        // isShare must be read before setUpView, which uses it to hide the share button.
        if (intent != null) {
            isShare = intent.getBooleanExtra("share", false);
        }
        // confferData is set only when the inherited record is a CofferData. setUpView
        // dereferences it, so this screen needs a CofferData record.
        if (data instanceof CofferData)
            confferData = (CofferData) getConfferData();
        wxShare();
        setUpView();
        // Only show_data_chart is handled: it opens the horizontal chart with this record.
        // Returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.show_data_chart) {
                    startActivityWithConfferData(new Intent(DataSaveActivity.this, ShowDataChartHorizontalActivity.class), confferData);
                }
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, so a save deferred for the storage permission can
        // run once the permission is granted.
        DataSaveActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Creates and registers the WeChat API client that the share dialog later passes to
     * ShareToWXUtils. The registration result is only logged.
     */
    private void wxShare() {

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean registerApp = api.registerApp("YOUR_WECHAT_APP_ID");
        Log.d(TAG, "将app注册 =" + registerApp);
    }

    @Override
    public boolean isBackHide() {
        return false;
    }

    private void setUpView() {
        overview = (PourOverView) findViewById(R.id.overview);
        // The original pour curve is drawn only when the record carries one.
        if (confferData.getOldPourdData() != null) {
            Log.d(TAG, "setUpView: " + confferData.getOldPourdData().getWtList().size());
            overview.setOriginalPourData(confferData.getOldPourdData());
        }
        button_start = (FloatingActionButton) findViewById(R.id.button_start);
        share_btn = (FloatingActionButton) findViewById(R.id.share_btn);
        if (isShare)
            share_btn.setVisibility(View.GONE);
        img_coffer = (ImageView) findViewById(R.id.img_coffer);
        // A photo is decoded only when the image bytes exist and are non-empty.
        if (confferData.getImageData() != null && confferData.getImageData().length > 0) {
            img_coffer.setImageBitmap(Utils.byteToBitmap(confferData.getImageData()));
        }
        contentView = (CofferContentView) findViewById(R.id.contentView);
        contentView.setContentText(confferData);

        assess_content = (LinearLayout) findViewById(R.id.assess_content);
        txt_remark = (TextView) findViewById(R.id.txt_remark);
        txt_remark.setText(confferData.getRemarks());
        addAssess();
        button_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written or opened unless the inherited isConnected check passes.
                if (!isConnected()) {
                    return;
                }
                Intent intent = new Intent(DataSaveActivity.this, RecordActivity.class);
                Log.d(TAG, "onClick: confferData==" + confferData.toString());
                // The second byte is written 200 ms after the first, by which time RecordActivity
                // is already being started. Because it is a posted Runnable, it leaves the
                // progress dialog alone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance(DataSaveActivity.this).writer(new byte[]{0x43});
                    }
                }, 200);
                // This byte is written at once, before RecordActivity starts with the same record.
                BleManager.getInstance(DataSaveActivity.this).writer(new byte[]{0x54});
                startActivityWithConfferData(intent, confferData);
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog is created only when none exists. A second tap while one is showing
                // reuses it but still sends another request.
                if (progressDialog == null) {
                    // 创建mProgressDialog
                    progressDialog = new ProgressDialog(DataSaveActivity.this, 0);
                    //设置提示信息
                    progressDialog.setMessage("正在创建分享");
                    progressDialog.show();
                }
                // 上传数据到服务器
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder builder = new FormBody.Builder();
                // The whole record is sent as JSON in a single form field named parameter.
                builder.add("parameter", Utils.objectToJson(confferData).toString());
                FormBody formBody = builder.build();
                Request request = new Request.Builder().url(Utils.getServerUrl(DataSaveActivity.this) + "/brewService/brew/save.do")
                        .post(formBody).build();
                Call c = client.newCall(request);
                // enqueue runs these callbacks on an OkHttp worker thread, so all UI work goes
                // back through handler.
                c.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        Log.e(TAG, e.toString());
                        // Message 1 dismisses the progress dialog before the failure is reported.
                        handler.sendEmptyMessage(1);
                        showRequestFailed();
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        try {
                            String string = response.body().string();
                            Log.d(TAG, "string==" + string);
                            JSONObject object = new JSONObject(string);
                            // optInt returns 0 for a missing key, so a reply with no code counts
                            // as success. For example, {"code":0,"data":42} leads to
                            // showAlert(42), while {"code":1} takes the failure path.
                            if (object.optInt("code") == 0) {
                                final int id = object.optInt("data");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(id);
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(1);
                                showRequestFailed();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            handler.sendEmptyMessage(1);
                            showRequestFailed();
                        }
                    }
                });
            }
        });
    }


    /**
     * Runs through the dispatcher once the storage permission is held. The toast appears only when
     * saving reports success.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void saveImage(Bitmap bitmap) {
        if (ImageUtils.saveImageToGallery(this, bitmap))
            Toast.makeText(DataSaveActivity.this, "二维码图片保存在" + ImageUtils.saveDir, Toast.LENGTH_LONG).show();
    }

    private void showAlert(int id) {
        // Dismisses the progress dialog first, so it closes even if the QR encoding below fails.
        handler.sendEmptyMessage(1);
        final String shareString = Utils.getServerUrl(this) + "/brewService/brew/share.do?id=" + id;
        try {
            // The share URL built from the id is encoded into a QR bitmap, and that same bitmap is
            // shown, shared and saved.
            final Bitmap bitmap = EncodingHandler.createQRCode(shareString, 500);
            final ShareDialog shareDialog = new ShareDialog(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shareDialog.create();
            }
            shareDialog.show();
            shareDialog.setBitmap(bitmap);
            shareDialog.setOnCloseListener(new ShareDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, boolean isShareUrl) {

                    // Nothing is shared unless the user confirms with non-empty text. Empty text
                    // shows a prompt and aborts both kinds of share, including the URL share,
                    // which does not use the text.
                    if (confirm) {
                        String text = shareDialog.getContent().getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(DataSaveActivity.this, R.string.say_some_thing, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A URL share sends the link together with the pour view. Otherwise, the
                        // QR bitmap is shared as an image with the typed text and mTargetScene.
                        if (isShareUrl) {
                            ShareToWXUtils.shareUrl(api, shareString, overview);
                        } else {
                            ShareToWXUtils.shareImage(api, text, bitmap, mTargetScene);
                        }
                    }
                }

                @Override
                public void onSaveImage() {
                    // Goes through the dispatcher, which either saves at once or first asks for
                    // the storage permission.
                    DataSaveActivityPermissionsDispatcher.saveImageWithCheck(DataSaveActivity.this, bitmap);
                }
            });
        } catch (WriterException e) {
            e.printStackTrace();
            Log.e(TAG, "error=" + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public int getContentId() {
        return R.layout.activity_data_save;
    }

    @Override
    protected int getTitleString() {
        return R.string.history_brew;
    }

    private void addAssess() {

        if (confferData != null) {
            // Each assessment parsed from the record's JSON becomes a label with its icon above
            // it, added to assess_content in list order.
            List<Assess> assesses = Utils.assessJsonToList(confferData.getAssessJson());
            for (Assess asses : assesses) {
                TextView textView = new TextView(this);
                textView.setText(asses.getName());

                textView.setTextColor(Color.WHITE);
                textView.setTextSize(12);
                // The icon is looked up by resource name, taken from getPath, among this package's
                // mipmap resources.
                int identifier = getResources().getIdentifier(asses.getPath(), "mipmap", getPackageName());
                Drawable drawable = getResources().getDrawable(identifier);
                // setCompoundDrawables draws with the bounds already set on the drawable, so they
                // are set here to an assess_icon_w_h square.
                drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.assess_icon_w_h),
                        getResources().getDimensionPixelOffset(R.dimen.assess_icon_w_h));
                textView.setCompoundDrawables(null, drawable, null, null);
                // Each label is centred horizontally, with assess_padding as its left margin.
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                ((LinearLayout.LayoutParams) params).leftMargin = getResources().getDimensionPixelOffset(R.dimen.assess_padding);

                assess_content.addView(textView, params);
            }

        }
    }


}
