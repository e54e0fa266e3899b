/*
 * Robolectric tests of the brew flow: the calculator page, the brew page's recipe dialogs, the
 * Ready and Record screens, saving a brew with assessments and a photo, and the JSON round trip of
 * a pour. A fresh BottomNavigationActivity is set up before each test. Where a scale is needed,
 * Scale.connect attaches to it, send delivers readings built by Scale.grams, and assertWritten
 * checks the bytes the app wrote. The helpers page, text, setText, wheel and ok drive the UI;
 * field reads private fields by reflection; recipe and pour build model objects.
 */
package com.cymevex.coffee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.main.BottomNavigationActivity;
import com.cymevex.coffee.main.HistoryActivity;
import com.cymevex.coffee.main.ReadyActivity;
import com.cymevex.coffee.main.RecordActivity;
import com.cymevex.coffee.main.RecordDataSaveActivity;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.model.PourData;
import com.cymevex.coffee.model.WeightTimeRecord;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrewTest extends TestSupport {
    /**
     * The main screen for the current test; it is rebuilt before each test.
     */
    private BottomNavigationActivity main;

    @Before
    public void openMain() {
        main = Robolectric.setupActivity(BottomNavigationActivity.class);
        shadowOf(main).getNextStartedActivity(); // the location permission request
    }

    /**
     * Opens the sliding menu, clicks an entry, and idles the looper so the fragment transaction
     * commits before the caller looks up that page's views.
     */
    private void page(int menuId) {
        main.leftMenuClick();
        main.findViewById(menuId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads a TextView's text by id; EditTexts work too, since they are TextViews.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Builds a minimal brew with a fixed name, 5.0 g of bean and ratio 10. Water and time vary by
     * test and may be null.
     */
    private static CofferData recipe(String water, String time) {
        CofferData data = new CofferData();
        data.setCoffeeName("coffee");
        data.setBean("5.0");
        data.setRatio("10");
        data.setWater(water);
        data.setTime(time);
        return data;
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones,
     * so the name must belong to the runtime class itself.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Water follows bean x ratio; confirm copies the live weight and stores bean and ratio for the brew page. */
    @Test
    public void calculatorComputesWaterAndStoresRecipe() {
        // The scale is connected before the page opens, so the calculator can receive live
        // weights.
        Scale scale = Scale.connect(main);
        page(R.id.menu3);
        setText(main, R.id.editBean, "18");
        setText(main, R.id.fragment_converter_ratio, "16");
        // 18 x 16 = 288, shown with one decimal.
        assertEquals("288.0", text(main, R.id.p7_converter_text_weight));
        // An empty ratio, and a lone dot, count as 0 and do not fail to parse.
        setText(main, R.id.fragment_converter_ratio, "");
        assertEquals("0.0", text(main, R.id.p7_converter_text_weight));
        setText(main, R.id.fragment_converter_ratio, ".");
        assertEquals("0.0", text(main, R.id.p7_converter_text_weight));
        setText(main, R.id.fragment_converter_ratio, "15");
        // A 20.5 g reading. Confirm copies it into the bean field, giving 20.5 x 15 = 307.5 g of
        // water.
        scale.send(Scale.grams(20.5f, 0x22, 0x90));
        main.findViewById(R.id.p7_converter_confirm).performClick();
        assertEquals("20.5", text(main, R.id.editBean));
        assertEquals("307.5", text(main, R.id.p7_converter_text_weight));
        // The brew page picks up the stored bean and ratio and shows the water recomputed from
        // them.
        page(R.id.menu2);
        assertEquals("20.5g", text(main, R.id.text_coffee_weight));
        assertEquals("15", text(main, R.id.text_ratio));
        assertEquals("307.5g", text(main, R.id.text_water_weight));
    }

    /**
     * Looks up views in the latest alert dialog, which is the one the last row click opened.
     */
    private WheelView wheel(int id) {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /**
     * Confirms the dialog and idles the looper so its handlers and posted scrolls run.
     */
    private void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Each recipe row's dialog sets its value; start writes 0x32 and opens Ready with the recipe. */
    @Test
    public void recipeDialogsSetRecipeAndStartOpensReady() {
        Scale scale = Scale.connect(main);
        page(R.id.menu2);
        main.findViewById(R.id.layout_origin).performClick();
        // Item 1 of the origin list is expected to read Kenya.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Kenya", text(main, R.id.text_origin));

        main.findViewById(R.id.layout_grind).performClick();
        // Index 6 of the grind wheel is expected to read 4.0.
        wheel(R.id.wheel_view_wv).setSeletion(6);
        ok();
        assertEquals("4.0", text(main, R.id.text_grind));

        main.findViewById(R.id.layout_coffee_weight).performClick();
        // The two wheel picks together are expected to give 12.5 g. The 187.5 g of water implies a
        // ratio of 15 at this point.
        wheel(R.id.wheel_view_wv1).setSeletion(7);
        wheel(R.id.wheel_view_wv2).setSeletion(5);
        ok();
        assertEquals("12.5g", text(main, R.id.text_coffee_weight));
        assertEquals("187.5g", text(main, R.id.text_water_weight));

        main.findViewById(R.id.layout_ratio).performClick();
        // A ratio of 16 recomputes the water as 12.5 x 16 = 200.0 g.
        wheel(R.id.wheel_view_wv).setSeletion(11);
        ok();
        assertEquals("16", text(main, R.id.text_ratio));
        assertEquals("200.0g", text(main, R.id.text_water_weight));

        main.findViewById(R.id.layout_temperature).performClick();
        wheel(R.id.wheel_view_wv).setSeletion(12);
        ok();
        // 92 ℃ is shown with its Fahrenheit value, 92 x 1.8 + 32 = 197.6.
        assertEquals("92℃/197.6℉", text(main, R.id.text_water_temperature));
        // Reopening the dialog scrolls the wheel to index 3 and lets the posted scroll run; the
        // dialog is then cancelled.
        main.findViewById(R.id.layout_temperature).performClick();
        wheel(R.id.wheel_view_wv).setSeletion(3);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        main.findViewById(R.id.layout_blooming).performClick();
        // Child 0 of the wheel is its row layout. Because the opened dialog has already selected
        // the current 30sec value, its row must be white.
        TextView opened = (TextView) ((android.view.ViewGroup) wheel(R.id.wheel_view_wv).getChildAt(0)).getChildAt(2 + 6);
        assertEquals("30sec", opened.getText().toString()); // after the two blank rows
        assertEquals(android.graphics.Color.WHITE, opened.getCurrentTextColor());
        wheel(R.id.wheel_view_wv).setSeletion(9);
        ok();
        // Index 9 is expected to give 45, shown without a unit.
        assertEquals("45", text(main, R.id.text_blooming));

        main.findViewById(R.id.button_start).performClick();
        // Start must write 0x32 to the scale before Ready opens.
        scale.assertWritten(0x32);
        Intent ready = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadyActivity.class.getName(), ready.getComponent().getClassName());
        CofferData sent = (CofferData) ready.getBundleExtra("cofferData").getSerializable("cofferData");
        assertEquals("coffee", sent.getCoffeeName());
        assertEquals("Kenya", sent.getCoffeeAdr());
        assertEquals("12.5", sent.getBean());
        assertEquals("200.0", sent.getWater());
        assertEquals("92℃/197.6℉", sent.getTemp()); // the cancelled scroll is undone
        assertEquals("45", sent.getTime());
    }

    /** Recipe checks: a zero bean weight stops the start with its toast. */
    @Test
    public void startWithZeroBeanToasts() {
        page(R.id.menu3);
        // Confirming with no scale reading leaves the bean weight at zero.
        main.findViewById(R.id.p7_converter_confirm).performClick();
        page(R.id.menu2);
        main.findViewById(R.id.button_start).performClick();
        // The start check rejects a zero bean with the brew_enter_bean toast, and nothing is
        // started.
        assertEquals(main.getString(R.string.brew_enter_bean), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Ready shows the recipe and live weight; start needs a connection, then writes T, C and opens Record. */
    @Test
    public void readyStartsRecordWhenConnected() {
        CofferData data = recipe("50.0", "30");
        data.setCoffeeAdr("Kenya");
        ReadyActivity ready = Robolectric.buildActivity(ReadyActivity.class, with(data)).setup().get();
        assertEquals("Kenya", text(ready, R.id.txt_address));
        assertEquals("50.0g", text(ready, R.id.txt_water_weight));
        ready.findViewById(R.id.button_start).performClick();
        // Without a scale connection, start only toasts and Ready stays open.
        assertEquals(main.getString(R.string.ble_noconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(ready.isFinishing());

        Scale scale = Scale.connect(main);
        // Once connected, Ready shows the live weight without a unit.
        scale.send(Scale.grams(7.5f, 0x22, 0x90));
        assertEquals("7.5", text(ready, R.id.p1_weight_text));
        ready.findViewById(R.id.button_start).performClick();
        // T is written at once. C follows only after 200 ms of looper time, and then Record opens
        // with the brew and Ready finishes.
        scale.assertWritten('T');
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        scale.assertWritten('C');
        Intent record = shadowOf(ready).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(data, record.getBundleExtra("cofferData").getSerializable("cofferData"));
        assertTrue(ready.isFinishing());
    }

    /** Weights over 3 g start the recording; steam countdown; the target water stops it; save hands the pour on. */
    @Test
    public void recordBrewUntilTargetAndSave() throws Exception {
        Scale scale = Scale.connect(main);
        CofferData saved = recipe("50.0", "30");
        // A stored pour of two records becomes the earlier pour, loaded into both the overview and
        // the detail view.
        saved.setWeightTimeRecordJSon("[{\"timestamp\":0,\"weight\":4},{\"timestamp\":1000,\"weight\":30}]");
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, with(saved)).setup().get();
        assertEquals(2, ((PourData) field(record.findViewById(R.id.overview), "mOriProfile")).getWtList().size());
        android.graphics.RectF bounds = new android.graphics.RectF();
        ((android.graphics.Path) field(record.findViewById(R.id.pourDetailView), "mOriPath")).computeBounds(bounds, true);
        assertTrue(bounds.width() > 0); // drawn again once laid out

        // At 2 g the pop button stays up. 10 g, above the 3 g start level, hides it and writes
        // 0x52.
        scale.send(Scale.grams(2, 0x22, 0x90));
        assertEquals(View.VISIBLE, record.findViewById(R.id.pop_button).getVisibility());
        scale.send(Scale.grams(10, 0x22, 0x90));
        assertEquals(View.GONE, record.findViewById(R.id.pop_button).getVisibility());
        scale.assertWritten(0x52);
        // Five readings of 10 g in all bring up the steam countdown.
        for (int i = 0; i < 4; i++) {
            scale.send(Scale.grams(10, 0x22, 0x90));
        }
        assertEquals(View.VISIBLE, record.findViewById(R.id.steam_button).getVisibility());
        // One second of looper time takes the 30 s blooming countdown to 0:29.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("0:29", text(record, R.id.steam_time));
        // Real time passes as well before the 25 g reading, which must hide the steam countdown.
        Thread.sleep(1200);
        scale.send(Scale.grams(25, 0x22, 0x90));
        assertEquals(View.GONE, record.findViewById(R.id.steam_button).getVisibility());
        // Seven readings have been sent so far: the 2 g one, five of 10 g and the 25 g one. The
        // loop adds 50 g readings until save appears, with a cap of 60.
        int sent = 7;
        while (record.findViewById(R.id.clickSave).getVisibility() != View.VISIBLE && sent < 60) {
            scale.send(Scale.grams(50, 0x22, 0x90));
            sent++;
        }
        assertEquals(View.VISIBLE, record.findViewById(R.id.clickSave).getVisibility());
        // Reaching the 50 g target writes 0x53 and shows the save button.
        scale.assertWritten(0x53);
        for (int i = 0; i < 3; i++) {
            scale.send(Scale.grams(52, 0x22, 0x90)); // after the stop: not recorded
        }

        record.findViewById(R.id.clickSave).performClick();
        Intent save = shadowOf(record).getNextStartedActivity();
        assertEquals(RecordDataSaveActivity.class.getName(), save.getComponent().getClassName());
        CofferData data = (CofferData) save.getBundleExtra("cofferData").getSerializable("cofferData");
        // Per-second totals and adds are parallel JSON arrays of the same length, with at least
        // one entry.
        List<String> totals = Utils.jsonToArrayList(data.getPerSecondTotal());
        assertTrue(totals.size() >= 1);
        assertEquals(totals.size(), Utils.jsonToArrayList(data.getPerSecondAdd()).size());
        PourData pour = data.getNewPourdData();
        // The pour holds two records fewer than the count in sent. The later 52 g readings add
        // none, so maxWeight stays at 50.
        assertEquals(sent - 2, pour.getRecordList().size());
        assertEquals(50f, pour.maxWeight, 0f);
    }

    /** Record stop rules: the recipe's total time stops a brew; a flow recording ignores the target water. */
    @Test
    public void recordStopsAtTotalTime() throws Exception {
        Scale scale = Scale.connect(main);
        // Total time "1" stops the brew at the first reading that arrives more than a second after
        // recording began. Before that, save stays hidden, and the 50 g target is never reached.
        CofferData again = recipe("50.0", "30sec");
        again.setTotalTime("1");
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, with(again)).setup().get();
        scale.send(Scale.grams(10, 0x22, 0x90));
        scale.send(Scale.grams(12, 0x22, 0x90));
        assertEquals(View.GONE, record.findViewById(R.id.clickSave).getVisibility());
        Thread.sleep(1100);
        scale.send(Scale.grams(14, 0x22, 0x90));
        assertEquals(View.VISIBLE, record.findViewById(R.id.clickSave).getVisibility());

        Robolectric.buildActivity(RecordActivity.class).setup(); // no brew handed on
        // With null water there is no target, so 17 rising readings up to 26 g never stop the
        // recording.
        RecordActivity noTarget = Robolectric.buildActivity(RecordActivity.class, with(recipe(null, "30"))).setup().get();
        for (int i = 0; i < 17; i++) {
            scale.send(Scale.grams(10 + i, 0x22, 0x90));
        }
        assertEquals(View.GONE, noTarget.findViewById(R.id.clickSave).getVisibility());
    }

    /** Record view rules: the detail view centres on the earlier brew's weight at the latest time. */
    @Test
    public void pourDetailCentresOnEarlierBrew() throws Exception {
        com.cymevex.coffee.view.PourDetailView detail = new com.cymevex.coffee.view.PourDetailView(main);
        // The earlier pour runs linearly from 0 g at 0 ms to 100 g at 10000 ms.
        detail.setOriginalPourData(pour(0, 0, 10000, 100));
        detail.setNewPourData(pour(4000, 30));
        // After the second call, the newest time is 6000 ms, where the earlier pour reads 0 + 100
        // x 6000 / 10000 = 60 g. This value becomes the centre weight.
        detail.setNewPourData(pour(4000, 30, 6000, 50));
        assertEquals(60f, (float) field(detail, "mCenterWeight"), 0.01f);
    }

    /**
     * Takes an even number of values, read as timestamp and weight pairs; each is added through
     * getWtList so maxWeight is kept.
     */
    private static PourData pour(long... timeAndWeight) {
        PourData pour = new PourData();
        for (int i = 0; i < timeAndWeight.length; i += 2) {
            WeightTimeRecord r = new WeightTimeRecord();
            r.timestamp = timeAndWeight[i];
            r.weight = timeAndWeight[i + 1];
            pour.getWtList().add(r);
        }
        return pour;
    }

    /** Assessments, photo and remark are saved with the pour as one coffer row, which history lists. */
    @Test
    public void saveBrewWithAssessmentsPhotoAndRemark() {
        page(R.id.menu2);
        setText(main, R.id.text_name, "Morning Kenya");
        // Start hands the brew, named Morning Kenya, to the next screen; that brew is then saved.
        main.findViewById(R.id.button_start).performClick();
        CofferData brew = (CofferData) shadowOf(main).getNextStartedActivity().getBundleExtra("cofferData").getSerializable("cofferData");
        PourData pour = new PourData();
        for (int i = 0; i < 3; i++) {
            WeightTimeRecord r = new WeightTimeRecord();
            r.timestamp = i * 1000;
            r.weight = 10 * (i + 1);
            pour.getWtList().add(r);
        }
        brew.setNewPourdData(pour);
        RecordDataSaveActivity save = Robolectric.buildActivity(RecordDataSaveActivity.class, with(brew)).setup().get();
        // Five assessment taps. Afterwards the first is unselected and the second selected, and
        // four assessments end up on the saved row.
        int[] picks = {R.id.IConTextView_2, R.id.IConTextView_3, R.id.IConTextView_8, R.id.IConTextView_13, R.id.IConTextView_17};
        for (int id : picks) {
            save.findViewById(id).performClick();
        }
        assertFalse(save.findViewById(R.id.IConTextView_2).isSelected());
        assertTrue(save.findViewById(R.id.IConTextView_3).isSelected());

        // The first picture attempt only requests the camera permission. Granting it and replaying
        // the result then starts the image capture intent.
        save.takePicture(null);
        assertEquals(Manifest.permission.CAMERA, shadowOf(save).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(save.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        save.onRequestPermissionsResult(RecordDataSaveActivity.MY_CAMERA, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(save).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        // A bitmap returned in the data extra must appear in image_icon.
        shadowOf(save).receiveResult(camera, Activity.RESULT_OK, photo);
        assertEquals(View.VISIBLE, save.findViewById(R.id.image_icon).getVisibility());
        setText(save, R.id.text_remark, "sweet");
        save.findViewById(R.id.button_save).performClick();
        assertEquals(save.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        // The first row of getHeatset is checked field by field against what was entered,
        // including the three pour records and a save time.
        CofferData row = new CofferDataDb(save).getHeatset().get(0);
        assertEquals("Morning Kenya", row.getCoffeeName());
        assertEquals("sweet", row.getRemarks());
        assertEquals(4, Utils.assessJsonToList(row.getAssessJson()).size());
        assertEquals(3, Utils.jsonToList(row.getWeightTimeRecordJSon()).size());
        assertTrue(row.getImageData().length > 0);
        assertNotNull(row.getSaveTime());
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        android.support.v7.widget.RecyclerView list = history.findViewById(R.id.list);
        // History lists exactly one brew, showing its name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(visibleText(list).contains("Morning Kenya"));
    }

    /** The saved records JSON comes back as the earlier pour, with its maximum; none gives no pour. */
    @Test
    public void recordsJsonRoundTrip() {
        PourData pour = new PourData();
        for (int i = 0; i < 3; i++) {
            WeightTimeRecord r = new WeightTimeRecord();
            // Records at 0, 500 and 1000 ms, weighing 37.5, 25 and 12.5 g.
            r.timestamp = 500L * i;
            r.weight = 12.5f * (3 - i);
            pour.getWtList().add(r);
        }
        CofferData data = new CofferData();
        data.setWeightTimeRecordJSon(Utils.recordListToJSONString(pour.getRecordList()));
        PourData back = data.getOldPourdData();
        assertEquals(3, back.getRecordList().size());
        assertEquals(1000L, back.getRecordList().get(2).timestamp);
        // maxWeight is rebuilt from the records, so it is the first record's 37.5.
        assertEquals(37.5f, back.maxWeight, 0f);
        // 250 ms lies halfway between the first two records: 37.5 + (25 - 37.5) x 250 / 500 =
        // 31.25.
        assertEquals(31.25f, back.getApproximateY(250), 0.001f);
        data.setWeightTimeRecordJSon("[]");
        // An empty JSON array gives null instead of an empty pour.
        assertNull(data.getOldPourdData());
    }
}
