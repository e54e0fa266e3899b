/*
 * Lists saved brew records from the local CofferDataDb and adds new ones from scanned QR codes.
 * setUpView loads the records into a list that this activity and HistoryAdapter share by
 * reference. Removals and reloads must therefore change that list in place and then notify the
 * adapter. The scan icon goes through the generated permissions dispatcher, which starts
 * ScanActivity only once camera access is held. The scanned URL's id is fetched from the server on
 * an OkHttp background thread, and a successful reply is inserted into the database before the
 * list is reloaded on the UI thread.
 */
package com.cymevex.coffee.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.ViewGroup;

import com.cymevex.coffee.R;
import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.LogUtils;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.RecyclerViewDivider;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HistoryActivity extends BaseActivity implements HistoryAdapter.OnItemClickListener {
    public static final String TAG = HistoryActivity.class.getName();
    /**
     * Request code matched in onActivityResult to tell the scanner's reply apart from any other
     * result.
     */
    public static final int REQUEST_SCAN = 0x10;
    private SwipeMenuRecyclerView list;
    private List<CofferData> coffers = new ArrayList<>();
    private HistoryAdapter adapter;
    /**
     * Gives every row the same single right-side delete item, sized by the item_menu_width
     * dimension and stretched to the row height.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_menu_width);
            SwipeMenuItem deleteItem = new SwipeMenuItem(HistoryActivity.this).setBackground(R.drawable.selecte_red)
                    .setImage(R.mipmap.ic_action_delete).setText("删除").setTextColor(Color.WHITE).setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(deleteItem);// 添加菜单到右侧。
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpView();
    }

    private void setUpView() {
        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));
        list.setSwipeMenuCreator(swipeMenuCreator);
        OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                CofferDataDb dataDb = new CofferDataDb(HistoryActivity.this);
                dataDb.deleteCofferData(coffers.get(adapterPosition));
                coffers.remove(adapterPosition);
                adapter.notifyDataSetChanged();
            }
        };
        list.setSwipeMenuItemClickListener(menuItemClickListener);
        CofferDataDb dataDb = new CofferDataDb(this);
        // This list object becomes the adapter's backing list below, so later changes are made on
        // it rather than by reassigning the field.
        coffers = dataDb.getHeatset();

        Log.d(TAG, "onResume: " + coffers.size());
        adapter = new HistoryAdapter(coffers, HistoryActivity.this);
        adapter.setmListener(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void rightMenuClick() {
        // ScanActivity is started now if the camera permission is held, otherwise only after the
        // user grants it.
        HistoryActivityPermissionsDispatcher.showScanActivityWithCheck(this);
    }

    /**
     * Called only by the dispatcher, after the camera permission is confirmed.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void showScanActivity() {
        Intent intent = new Intent(this, ScanActivity.class);
        this.startActivityForResult(intent, REQUEST_SCAN);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        HistoryActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an intent has nothing to parse, so no loading dialog is shown.
        if (data == null) {
            return;
        }
        // 扫描二维码回传
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN) {
            String url = data.getStringExtra("RESULT_QRCODE_STRING");
            LogUtils.debug(TAG, "url===" + url);
            // getCoffeeData dismisses the dialog once the reply is handled or the request fails.
            showLoadDialog(-1L);
            getCoffeeData(url);
        }
    }

    private void getCoffeeData(String url) {
        // The scanned text is treated as a URI and only its id query parameter is kept; for
        // example a scan ending in ?id=42 requests getCoffee.do?id=42 on the configured server.
        final Uri uri = Uri.parse(url);
        String cofferId = uri.getQueryParameter("id");
        // Uri.encode percent-escapes the id so characters such as & or spaces cannot alter the
        // request's query string.
        String newUnl = Utils.getServerUrl(this) + "/service/api/getCoffee.do?id=" + Uri.encode(cofferId);
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder().url(newUnl);
        final Request request = builder.build();
        Call call = client.newCall(request);
        // enqueue returns at once and both callbacks run on an OkHttp worker thread, which is why
        // the list is touched only inside runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showRequestFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt yields 0 when "code" is absent, so a reply without that key is
                    // handled like a success; any other code is reported as a failure.
                    int errorCode = json.optInt("code");
                    if (errorCode == 0) {
                        // If "data" is missing, optJSONObject returns null and the toString call
                        // below throws, which lands in the catch and reports a failure.
                        JSONObject jsonObj = json.optJSONObject("data");
                        Log.d(TAG, "jsonObj==" + jsonObj.toString());
                        final CofferData cofferData = Utils.JsonToObj(jsonObj);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dissmissLoadDialog();
                                CofferDataDb dataDb = new CofferDataDb(HistoryActivity.this);
                                dataDb.insert(cofferData);
                                // The list is cleared and refilled instead of replaced because the
                                // adapter keeps this exact object; assigning a new list would
                                // leave the adapter showing the old rows.
                                coffers.clear();
                                List<CofferData> cofferDatas = dataDb.getHeatset();
                                coffers.addAll(cofferDatas);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        showRequestFailed();
                    }
                } catch (Exception e) {
                    // Malformed JSON and conversion errors end here and are reported the same way
                    // as a network failure.
                    showRequestFailed();
                }
            }
        });


    }


    @Override
    public int getContentId() {
        return R.layout.activity_history;
    }

    @Override
    protected int getTitleString() {
        return R.string.history_brew;
    }

    @Override
    public boolean isBackHide() {
        return false;
    }

    @Override
    public int getRightIcon() {
        return R.mipmap.scan_icon;
    }

    @Override
    public void onClick(int position) {
        // position comes from HistoryAdapter and indexes the same shared list.
        CofferData cofferData = coffers.get(position);
        Intent intent = new Intent(this, DataSaveActivity.class);
        startActivityWithConfferData(intent, cofferData);
    }

    /**
     * Long presses are consumed by the adapter but trigger nothing here.
     */
    @Override
    public void onLongClick(int position) {

    }
}
