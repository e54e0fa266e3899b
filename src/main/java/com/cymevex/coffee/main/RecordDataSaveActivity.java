/*
 * Shows the finished brew curve and collects the user's rating before storing the brew in the
 * database. onCreate keeps the incoming data only if it is a CofferData and draws its new pour on
 * the overview. Eighteen icon views form four single-choice groups, and onClick keeps the chosen
 * view of each group in selectedTextView. takePicture asks for camera permission when needed and
 * launches the camera; onActivityResult scales the returned thumbnail and stores it as PNG bytes
 * on the data. The save button turns the selections, pour records and remarks into fields, inserts
 * one row and then disables itself.
 */
package com.cymevex.coffee.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevex.coffee.R;
import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.model.Assess;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.model.PourData;
import com.cymevex.coffee.utils.CalendarUtil;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.IConTextView;
import com.cymevex.coffee.view.PourOverView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保存记录界面
 */
public class RecordDataSaveActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RecordDataSaveActivity.class.getName();

    private ImageView camera_icon,  image_icon;
    private EditText text_remark;
    private TextView camera_title;
    private GridLayout gridLayout1, gridLayout2, gridLayout3, gridLayout4;
    private FloatingActionButton button_save;

    /**
     * 拍照的Request Code
     */
    private static final int TAKE_PHOTO_REQUEST = 1;
    /**
     * 拍照权限
     */
    public static final int MY_CAMERA = TAKE_PHOTO_REQUEST;

    /**
     * Only a CofferData is kept; any other incoming type leaves this and mPourData null.
     */
    private CofferData mBaseData;
    private PourData mPourData;
    private List<Assess> assess = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getConfferData() != null && getConfferData() instanceof CofferData) {
            mBaseData = (CofferData) getConfferData();
        }
        if (mBaseData != null) {
            mPourData = mBaseData.getNewPourdData();
        }
        // setUpView runs after mPourData is set because it hands that data to the overview.
        setUpView();

        Log.d(TAG, "onCreate: ");
    }

    /**
     * These lifecycle overrides only log before delegating to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState:1 ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.d(TAG, "onSaveInstanceState:2 ");
    }

    private void setUpView() {
        image_icon = (ImageView) findViewById(R.id.image_icon);
        camera_icon = (ImageView) findViewById(R.id.camera_icon);
        camera_title = (TextView) findViewById(R.id.camera_title);
        text_remark = (EditText) findViewById(R.id.text_remark);
        gridLayout1 = (GridLayout) findViewById(R.id.gridLayout1);
        gridLayout2 = (GridLayout) findViewById(R.id.gridLayout2);
        gridLayout3 = (GridLayout) findViewById(R.id.gridLayout3);
        gridLayout4 = (GridLayout) findViewById(R.id.gridLayout4);
        button_save = (FloatingActionButton) findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Assess> listAssess = new ArrayList<>();
                // Walks the four group slots in order; a null slot means nothing was picked in
                // that group and adds no Assess.
                for (int i = 0; i < selectedTextView.length; i++) {
                    IConTextView iconTextView = selectedTextView[i];
                    if (iconTextView != null) {
                        Assess assess = new Assess();
                        assess.setName(iconTextView.getText());
                        assess.setPath(iconTextView.getPath());
                        listAssess.add(assess);
                    }
                }
                mBaseData.setAssesses(listAssess);
                Log.d(TAG, "onClick: listAssess" + Utils.listToJSONString(listAssess));
                Log.d(TAG, "onClick: listAssess" + Utils.recordListToJSONString(mBaseData.getNewPourdData().getRecordList()));
                // The pour records and assessments are stored as JSON strings alongside the object
                // itself.
                mBaseData.setWeightTimeRecordJSon(Utils.recordListToJSONString(mBaseData.getNewPourdData().getRecordList()));
                mBaseData.setAssessJson(Utils.listToJSONString(listAssess));
                mBaseData.setRemarks(text_remark.getText().toString());
                // The screen stays open; the button is disabled after the insert, so the row is
                // saved once.
                mBaseData.setSaveTime(CalendarUtil.getDateToString(new Date()));
                CofferDataDb cofferDataDb = new CofferDataDb(RecordDataSaveActivity.this);
                cofferDataDb.insert(mBaseData);
                button_save.setEnabled(false);
                Toast.makeText(RecordDataSaveActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
            }
        });

        // Views are registered in ids order, so iconTextViews indices match the group ranges that
        // onClick uses.
        for (int id : ids) {
            IConTextView textView = (IConTextView) findViewById(id);
            textView.setOnClickListener(this);
            iconTextViews.add(textView);
        }

        overview = (PourOverView) findViewById(R.id.overview);
        overview.setNewPourData(mPourData);
    }

    /**
     * 点击拍照
     */
    public void takePicture(View v) {
        // Without camera permission only the request goes out; the camera then opens from
        // onRequestPermissionsResult once access is granted, and a denial does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //请求相机的权限
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA);
        } else {//已经获得拍照权限了
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //摄像头权限回调
        if (requestCode == MY_CAMERA) {//摄像头权限  允许
            // An empty result array, as when the request is interrupted, counts as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures return before the intent data is touched.
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == TAKE_PHOTO_REQUEST) {
            // ACTION_IMAGE_CAPTURE without an output URI returns a small thumbnail Bitmap in the
            // "data" extra.
            Bitmap bm = data.getParcelableExtra("data");
            Log.d(TAG, "onActivityResult: " + bm.getByteCount());
            int x = bm.getWidth();
            int y = bm.getHeight();
            float sx = x;
            float sy = y;

            float dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.record_data_image_height);
            Matrix matrix = new Matrix();
            // Both axes scale by the same factor, since sx / sy * h / sx reduces to h / sy, so the
            // aspect ratio is kept and the height matches the dimension. For example, a 160x120
            // thumbnail with a 240 px dimension becomes 320x240.
            float scale = dimensionPixelOffset / sy;
            matrix.postScale(sx / sy * dimensionPixelOffset / sx, scale);
            Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, x, y, matrix, true);
            // The source bitmap is released after the scaled copy is made.
            bm.recycle();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

            byte[] byteArray = stream.toByteArray();
            // The bytes ride on the data object and reach the database only when save is clicked.
            mBaseData.setImageData(byteArray);
            showImageIcon(resizeBmp);
        }
    }

    /**
     * 显示 拍过的图片
     */
    private void showImageIcon(Bitmap bitmap) {
        image_icon.setVisibility(View.VISIBLE);
        image_icon.setImageBitmap(bitmap);
        camera_icon.setVisibility(View.GONE);
        camera_title.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        IConTextView icon = null;
        // icon stays null for other views, but only the IConTextViews listed in ids get this
        // listener.
        if (v instanceof IConTextView) {
            icon = (IConTextView) v;
        }
        switch (v.getId()) {
            case R.id.IConTextView_1:
            case R.id.IConTextView_2:
            case R.id.IConTextView_3:
            case R.id.IConTextView_4:
            case R.id.IConTextView_5:
            case R.id.IConTextView_6:
                icon.setSelected(true);
                for (int i = 0; i < 6; i++) {
                    IConTextView iConTextView = iconTextViews.get(i);
                    if (iConTextView != icon) {
                        iConTextView.setSelected(false);
                    }
                }
                selectedTextView[0] = icon;
                break;
            case R.id.IConTextView_7:
            case R.id.IConTextView_8:
            case R.id.IConTextView_9:
            case R.id.IConTextView_10:
            case R.id.IConTextView_11:
                icon.setSelected(true);
                for (int i = 6; i < 11; i++) {
                    IConTextView iConTextView = iconTextViews.get(i);
                    if (iConTextView != icon) {
                        iConTextView.setSelected(false);
                    }
                }
                selectedTextView[1] = icon;
                break;
            case R.id.IConTextView_12:
            case R.id.IConTextView_13:
            case R.id.IConTextView_14:
            case R.id.IConTextView_15:
            case R.id.IConTextView_16:
                icon.setSelected(true);
                for (int i = 11; i < 16; i++) {
                    IConTextView iConTextView = iconTextViews.get(i);
                    if (iConTextView != icon) {
                        iConTextView.setSelected(false);
                    }
                }
                selectedTextView[2] = icon;
                break;
            case R.id.IConTextView_17:
            case R.id.IConTextView_18:
                icon.setSelected(true);
                for (int i = 16; i < 18; i++) {
                    IConTextView iConTextView = iconTextViews.get(i);
                    if (iConTextView != icon) {
                        iConTextView.setSelected(false);
                    }
                }
                selectedTextView[3] = icon;
                break;
        }
    }

    /**
     * Order matters, since onClick maps positions in this array to the four groups.
     */
    private int[] ids = new int[]{R.id.IConTextView_1, R.id.IConTextView_2, R.id.IConTextView_3, R.id.IConTextView_4, R.id.IConTextView_5,
            R.id.IConTextView_6, R.id.IConTextView_7, R.id.IConTextView_8, R.id.IConTextView_9, R.id.IConTextView_10, R.id.IConTextView_11,
            R.id.IConTextView_12, R.id.IConTextView_13, R.id.IConTextView_14, R.id.IConTextView_15, R.id.IConTextView_16,
            R.id.IConTextView_17, R.id.IConTextView_18};

    /**
     * Field initializers run before onCreate, so setUpView can fill this list even though it is
     * declared further down.
     */
    private List<IConTextView> iconTextViews = new ArrayList<>();
    private PourOverView overview;

    /**
     * One slot per group, filled by onClick and read in order on save.
     */
    private IConTextView[] selectedTextView = new IConTextView[4];

    @Override
    public int getContentId() {
        return R.layout.activity_record_data_save;
    }

    @Override
    protected int getTitleString() {
        return R.string.tab_brew;
    }

    @Override
    public boolean isBackHide() {
        return false;
    }
}
