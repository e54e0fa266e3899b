/*
 * Robolectric tests for the coffee app's data flows. Saved brews go into CofferDataDb and come
 * back in the history list, the detail screen and Record. A pour is recorded through
 * DataChartActivity from weights that Scale sends, then saved as an analy row. That row is listed
 * on the data page and drawn by the horizontal chart. The last test covers the generic
 * DBOpenHelper store. brew and analy build fixed rows, and row, text and delete drive RecyclerView
 * items. Each test builds its own activities and rows. Scale.connect must run before any start
 * button is expected to write to the scale.
 */
package com.cymevex.coffee;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.main.BottomNavigationActivity;
import com.cymevex.coffee.main.DataChartActivity;
import com.cymevex.coffee.main.DataSaveActivity;
import com.cymevex.coffee.main.HistoryActivity;
import com.cymevex.coffee.main.RecordActivity;
import com.cymevex.coffee.main.ShowDataChartHorizontalActivity;
import com.cymevex.coffee.model.Assess;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.model.DataAnaly;
import com.cymevex.coffee.model.PourData;
import com.cymevex.coffee.utils.Utils;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.vellenia.library.db.DBOpenHelper;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends TestSupport {

    /**
     * Fills every CofferData column so a read-back can compare each one. The image is an 8x6
     * bitmap turned into bytes by Utils.bmpToByteArray. The weight-time JSON holds two samples,
     * which is why the detail test expects two records in the overview profile.
     */
    private static CofferData brew(String name) {
        CofferData data = new CofferData();
        data.setCoffeeName(name);
        data.setCoffeeAdr("Kenya");
        data.setGlass("V60");
        data.setKettle("gooseneck");
        data.setBean("15.0");
        data.setRatio("15");
        data.setGrind("3.0");
        data.setTemp("90℃/192.0℉");
        data.setTime("30");
        data.setWater("225.0");
        data.setTotalTime("125");
        data.setPerSecondTotal("[\"0\",\"10\",\"20\",\"30\"]");
        data.setPerSecondAdd("[\"0\",\"10\",\"10\",\"10\"]");
        data.setSaveTime("2026-12-17 10:00:00");
        data.setRemarks("sweet");
        // The 8x6 bitmap is run through Utils.bmpToByteArray so the stored image matches what the
        // app keeps.
        data.setImageData(Utils.bmpToByteArray(android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888), true));
        Assess assess = new Assess();
        assess.setName("Like");
        assess.setPath("assess_like");
        // The single Assess named Like is serialised to JSON; the detail test expects its label as
        // the last child of the assess row.
        data.setAssessJson(Utils.listToJSONString(Arrays.asList(assess)));
        data.setWeightTimeRecordJSon("[{\"timestamp\":0,\"weight\":4},{\"timestamp\":1000,\"weight\":30}]");
        return data;
    }

    /**
     * Only the water differs between rows, so tests tell rows apart by it. The total time "125" is
     * shown as "2:5" (2 min 5 s), and the flow rate "0.24" is shown as ".24g/s" on the horizontal
     * chart.
     */
    private static DataAnaly analy(String water) {
        DataAnaly data = new DataAnaly();
        data.setWater(water);
        data.setTotalTime("125");
        data.setPerSecondTotal("[\"0\",\"10\",\"20\",\"30\"]");
        data.setPerSecondAdd("[\"0\",\"10\",\"10\",\"10\"]");
        data.setSaveTime("2026-12-17 10:00:00");
        data.setFlowRate("0.24");
        return data;
    }

    /**
     * Reads a TextView's text by id inside any root, whether a list row or an activity's decor
     * view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper first so pending layout and binding have run. Without that,
     * findViewHolderForAdapterPosition can return null for a row not yet laid out.
     */
    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the row open and presses its delete button, which shows the red drawable. */
    private static void delete(SwipeMenuRecyclerView list, int position) {
        // The row is looked up before the menu opens; its menu container is then read from it.
        View row = row(list, position);
        list.smoothOpenRightMenu(position);
        // Takes the button as the first child of the row's second child, so this depends on the
        // swipe item placing its right menu container at index 1.
        View button = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        assertTrue(button.getBackground() instanceof BitmapDrawable);
        button.performClick();
        // Idling lets the removal and rebinding run before callers inspect the list or database.
        ShadowLooper.idleMainLooper();
    }

    /** History lists saved brews; swipe-delete removes the row from list and database; tap opens detail. */
    @Test
    public void historyListsDeletesAndOpensBrews() {
        CofferDataDb db = new CofferDataDb(RuntimeEnvironment.getApplication());
        db.insert(brew("first"));
        // The second brew has no image, so after the first row is deleted, position 0 must show a
        // different drawable. That proves the row was rebound rather than left stale.
        CofferData second = brew("second");
        second.setImageData(null);
        db.insert(second);
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        SwipeMenuRecyclerView list = history.findViewById(R.id.list);
        View first = row(list, 0);
        assertEquals("first", text(first, R.id.coffer_name));
        assertEquals("15.0", text(first, R.id.bean_weight));
        assertEquals("225.0g", text(first, R.id.water_weight));
        assertEquals("2026-12-17 10:00:00", text(first, R.id.save_time));
        Drawable photo = ((ImageView) first.findViewById(R.id.coffer_icon)).getDrawable();
        assertTrue(photo instanceof BitmapDrawable);
        assertTrue(first.performLongClick()); // consumed, so no click follows on release

        delete(list, 0);
        // assertNotSame compares drawable identity, so it only fails if the old photo drawable is
        // still attached to the view.
        assertNotSame(photo, ((ImageView) row(list, 0).findViewById(R.id.coffer_icon)).getDrawable());
        assertEquals(1, list.getAdapter().getItemCount());
        // The database is checked separately from the adapter, so a list-only removal would fail
        // here.
        List<CofferData> rows = db.getHeatset();
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getCoffeeName());

        // Tapping passes the row to DataSaveActivity inside a bundle extra "cofferData", holding a
        // serializable under the same key. The test compares only the _id.
        row(list, 0).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(DataSaveActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rows.get(0).get_id(), ((CofferData) detail.getBundleExtra("cofferData").getSerializable("cofferData")).get_id());
    }

    /** Detail shows the brew; brew again needs the scale, writes T then C, opens Record; the menu opens the chart. */
    @Test
    public void detailShowsBrewAndBrewsAgain() throws Exception {
        new CofferDataDb(RuntimeEnvironment.getApplication()).insert(brew("first"));
        // The brew is reloaded from the database so it carries the _id that the insert assigned.
        CofferData saved = new CofferDataDb(RuntimeEnvironment.getApplication()).getHeatset().get(0);
        // The main activity is started because Scale.connect needs it to attach the scale.
        BottomNavigationActivity main = Robolectric.setupActivity(BottomNavigationActivity.class);
        DataSaveActivity detail = Robolectric.buildActivity(DataSaveActivity.class, with(saved)).setup().get();
        assertEquals("first", text(detail.getWindow().getDecorView(), R.id.txt_name));
        // The stored ratio "15" is shown with a "1 :" prefix.
        assertEquals("1 :15", text(detail.getWindow().getDecorView(), R.id.txt_ratio));
        assertEquals("sweet", text(detail.getWindow().getDecorView(), R.id.txt_remark));
        assertTrue(((ImageView) detail.findViewById(R.id.img_coffer)).getDrawable() instanceof BitmapDrawable);
        LinearLayout assess = detail.findViewById(R.id.assess_content);
        assertEquals("Like", ((TextView) assess.getChildAt(assess.getChildCount() - 1)).getText().toString());
        // mOriProfile is private on the overview view's class, so reflection reads it. Its two
        // records match the two samples in the weight-time JSON.
        Field ori = detail.findViewById(R.id.overview).getClass().getDeclaredField("mOriProfile");
        ori.setAccessible(true);
        assertEquals(2, ((PourData) ori.get(detail.findViewById(R.id.overview))).getRecordList().size());

        detail.findViewById(R.id.button_start).performClick();
        // With no scale connected, pressing start only shows the ble_noconnect toast.
        assertEquals(detail.getString(R.string.ble_noconnect), ShadowToast.getTextOfLatestToast());
        Scale scale = Scale.connect(main);
        detail.findViewById(R.id.button_start).performClick();
        scale.assertWritten(0x54);
        // The second byte is asserted only after the main looper clock moves on 200 ms. This shows
        // it is posted with a delay after the first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        scale.assertWritten(0x43);
        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // Building Record from the started intent checks that the intent carries enough data to
        // fill its overview profile.
        RecordActivity again = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        assertNotNull(ori.get(again.findViewById(R.id.overview)));

        ((Toolbar) detail.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.show_data_chart, 0);
        assertEquals(ShowDataChartHorizontalActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Converts one dataset's Y values to strings with String.valueOf(float), so whole numbers read
     * as "0.0", "70.0" and so on; assertArrayEquals can then compare them.
     */
    private static String[] values(LineData data, int set) {
        List<Entry> entries = data.getDataSetByIndex(set).getValues();
        String[] out = new String[entries.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = String.valueOf(entries.get(i).getY());
        }
        return out;
    }

    /** Per-second totals, adds and moving average are charted; pause skips seconds; done saves an analy row. */
    @Test
    public void flowRecordingChartsAndSaves() throws Exception {
        // Without a scale, the start press leaves the start button visible, so recording never
        // begins.
        DataChartActivity unconnected = Robolectric.setupActivity(DataChartActivity.class);
        unconnected.findViewById(R.id.start_button).performClick();
        assertEquals(View.VISIBLE, unconnected.findViewById(R.id.start_button).getVisibility());
        BottomNavigationActivity main = Robolectric.setupActivity(BottomNavigationActivity.class);
        Scale scale = Scale.connect(main);
        DataChartActivity chart = Robolectric.setupActivity(DataChartActivity.class);
        chart.findViewById(R.id.start_button).performClick();
        scale.assertWritten(0x54);
        chart.findViewById(R.id.show_chart).performClick();
        // The repeated 40 yields one second with a zero add. 70 is the final total the saved row
        // must report.
        float[] weights = {10, 40, 40, 70};
        for (float weight : weights) {
            scale.send(Scale.grams(weight, 0x22, 0x90));
            // Counts the totals set before each send, then sleeps in real time and idles until it
            // grows. Each weight is charted before the next is sent.
            int count = ((CombinedChart) chart.findViewById(R.id.combinedChart)).getLineData().getDataSetByIndex(0).getValues().size();
            while (((CombinedChart) chart.findViewById(R.id.combinedChart)).getLineData().getDataSetByIndex(0).getValues().size() == count) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        }
        // Stopping flips the button label back to the start text. The count taken next must stay
        // the same through 1.2 s of waiting, showing that paused seconds are not sampled.
        chart.findViewById(R.id.stop_button).performClick();
        assertEquals(chart.getString(R.string.data_chart_btn_start), text(chart.getWindow().getDecorView(), R.id.stop_button));
        int paused = ((CombinedChart) chart.findViewById(R.id.combinedChart)).getLineData().getDataSetByIndex(0).getValues().size();
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        LineData lines = ((CombinedChart) chart.findViewById(R.id.combinedChart)).getLineData();
        assertEquals(paused, lines.getDataSetByIndex(0).getValues().size());
        String[] totals = values(lines, 0);
        // The totals line starts from a 0.0 point, and its last point is the final weight.
        assertEquals("0.0", totals[0]);
        assertEquals("70.0", totals[totals.length - 1]);
        // The average set has one point per totals point.
        assertEquals(totals.length, values(lines, 1).length);
        assertEquals("0.0", values(lines, 1)[1]);

        chart.findViewById(R.id.done_button).performClick();
        assertEquals(chart.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // Done saves a DataAnaly whose total time is the number of samples and whose flow rate is
        // water divided by that count, formatted "0.00". With seven samples that is 70/7 =
        // "10.00", shown as "10.00g/s".
        DataAnaly row = new CofferDataDb(chart).getDataAnaly().get(0);
        List<String> adds = Utils.jsonToArrayList(row.getPerSecondAdd());
        assertEquals(totals.length, adds.size());
        assertEquals(String.valueOf(totals.length), row.getTotalTime());
        assertEquals("70.0", row.getWater());
        assertEquals(new java.text.DecimalFormat("0.00").format(70f / totals.length), row.getFlowRate());
        assertEquals(new java.text.DecimalFormat("0.00").format(70f / totals.length) + "g/s",
                text(chart.getWindow().getDecorView(), R.id.txt_average));
        String[] average = values(lines, 1);
        // The last average point is the mean of the last three adds; adds ending 30, 0, 30 would
        // give 20.
        float last = (Float.valueOf(adds.get(adds.size() - 1)) + Float.valueOf(adds.get(adds.size() - 2))
                + Float.valueOf(adds.get(adds.size() - 3))) / 3;
        assertEquals(last, Float.valueOf(average[average.length - 1]), 0.001f);
    }

    /** The data page lists the analy rows; swipe-delete removes one; tap opens the horizontal chart. */
    @Test
    public void dataPageListsDeletesAndOpensRecordings() {
        CofferDataDb db = new CofferDataDb(RuntimeEnvironment.getApplication());
        db.insert(analy("30.0"));
        db.insert(analy("45.0"));
        BottomNavigationActivity main = Robolectric.setupActivity(BottomNavigationActivity.class);
        // The left menu is opened before menu4 is clicked, which swaps the content fragment. That
        // fragment's root view is the swipe list.
        main.leftMenuClick();
        main.findViewById(R.id.menu4).performClick();
        ShadowLooper.idleMainLooper();
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("30.0", text(row(list, 0), R.id.txt_total_weight));
        assertEquals("0.24", text(row(list, 0), R.id.txt_flow_rate));
        delete(list, 0);
        List<DataAnaly> rows = db.getDataAnaly();
        assertEquals(1, rows.size());
        assertEquals("45.0", rows.get(0).getWater());
        // Drains any intent started earlier, so the next read returns the one from the tap.
        shadowOf(main).getNextStartedActivity();
        row(list, 0).performClick();
        Intent chart = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDataChartHorizontalActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("45.0", ((DataAnaly) chart.getBundleExtra("cofferData").getSerializable("cofferData")).getWater());
    }

    /** Totals line, adds bars, limit line at the max and totals text; showFlaw toggles the trend. */
    @Test
    public void horizontalChartShowsRecording() {
        ShowDataChartHorizontalActivity activity = Robolectric.buildActivity(ShowDataChartHorizontalActivity.class,
                with(analy("30.0"))).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("30.0g", text(root, R.id.total_weight));
        assertEquals("2:5", text(root, R.id.total_time));
        assertEquals(".24g/s", text(root, R.id.total_avg));
        CombinedChart chart = activity.findViewById(R.id.combinedChart);
        // Five points: a leading 0.0, then the four per-second totals. The bars likewise have five
        // entries.
        assertArrayEquals(new String[]{"0.0", "0.0", "10.0", "20.0", "30.0"}, values(chart.getLineData(), 0));
        assertEquals(5, chart.getBarData().getDataSetByIndex(0).getValues().size());
        // The right axis limit line sits at the largest total, 30.
        assertEquals(30f, chart.getAxisRight().getLimitLines().get(0).getLimit(), 0f);
        // The first call adds a trend set built from trailing three-point means of the adds
        // [0,10,10,10]. (0+10+10)/3 gives 6.6666665 and (10+10+10)/3 gives 10. The second call
        // removes it again, leaving only the totals line.
        activity.showFlaw(null);
        assertArrayEquals(new String[]{"0.0", "0.0", "6.6666665", "10.0"}, values(chart.getLineData(), 1));
        activity.showFlaw(null);
        assertEquals(1, chart.getLineData().getDataSetCount());
    }

    /** Every column of both tables reads back as written. */
    @Test
    public void rowsReadBackEveryColumn() {
        CofferDataDb db = new CofferDataDb(RuntimeEnvironment.getApplication());
        CofferData in = brew("first");
        db.insert(in);
        db.insert(analy("30.0"));
        CofferData out = db.getHeatset().get(0);
        // Each string column is paired input against read-back and checked in one loop. The image
        // bytes are compared separately as an array.
        String[][] pairs = {
                {in.getCoffeeName(), out.getCoffeeName()}, {in.getCoffeeAdr(), out.getCoffeeAdr()},
                {in.getGlass(), out.getGlass()}, {in.getKettle(), out.getKettle()}, {in.getBean(), out.getBean()},
                {in.getRatio(), out.getRatio()}, {in.getGrind(), out.getGrind()}, {in.getTemp(), out.getTemp()},
                {in.getTime(), out.getTime()}, {in.getWater(), out.getWater()}, {in.getTotalTime(), out.getTotalTime()},
                {in.getPerSecondTotal(), out.getPerSecondTotal()}, {in.getPerSecondAdd(), out.getPerSecondAdd()},
                {in.getSaveTime(), out.getSaveTime()}, {in.getRemarks(), out.getRemarks()},
                {in.getAssessJson(), out.getAssessJson()}, {in.getWeightTimeRecordJSon(), out.getWeightTimeRecordJSon()}};
        for (String[] pair : pairs) {
            assertEquals(pair[0], pair[1]);
        }
        assertArrayEquals(in.getImageData(), out.getImageData());
        DataAnaly analy = db.getDataAnaly().get(0);
        // The analy row's flow rate and total time come back unchanged from what analy wrote.
        assertEquals("0.24", analy.getFlowRate());
        assertEquals("125", analy.getTotalTime());
    }

    /** The object store saves, saves all, reads back, deletes by id and clears plain objects. */
    @Test
    public void objectStoreKeepsPlainObjects() {
        // A DBOpenHelper over its own database file "store.db". queryAll returns null before
        // anything of that class is saved, but an empty list after clear.
        DBOpenHelper store = new DBOpenHelper(RuntimeEnvironment.getApplication(), "store.db");
        assertNull(store.queryAll(Bean.class, null));
        store.save(new Bean("Kenya", 12.5f, true));
        store.saveAll(Arrays.asList(new Bean("Brazil", 18f, false), new Bean("Yemen", 20f, true)));
        List<Bean> beans = store.queryAll(Bean.class, null);
        assertEquals(3, beans.size());
        assertEquals("Brazil", beans.get(1).name);
        assertEquals(18f, beans.get(1).weight, 0f);
        assertEquals(false, beans.get(1).roasted);
        // Ids are assigned in insert order from 1, so the second saved bean has _id 2.
        assertEquals(2, beans.get(1)._id);
        // Delete goes by the object's _id, and the remaining rows keep their insert order.
        store.delete(beans.get(1));
        beans = store.queryAll(Bean.class, null);
        assertEquals(Arrays.asList("Kenya", "Yemen"), Arrays.asList(beans.get(0).name, beans.get(1).name));
        store.clear(Bean.class);
        assertTrue(store.queryAll(Bean.class, null).isEmpty());
    }
}

/**
 * Plain object kept by DBOpenHelper. _id holds the store's row id, and the other fields become
 * columns of matching types.
 */
class Bean {
    int _id;
    String name;
    float weight;
    boolean roasted;
    Integer roastDays; // never set: stored as "null" and read back as null

    /**
     * Leaves _id at 0 and roastDays unset; the store fills _id when rows are read back.
     */
    Bean(String name, float weight, boolean roasted) {
        this.name = name;
        this.weight = weight;
        this.roasted = roasted;
    }
}
