/*
 * Exercises sharing of brews between the app, a local share server and the WeChat SDK under
 * Robolectric. startServer launches the server once for the class and records its base URL, and
 * pointAtServer stores that URL under "server_url" before each test so the app's requests reach
 * it; tests that point the app elsewhere to provoke failures restore it the same way. waitFor
 * polls with the main looper idled so results the app posts from background requests get
 * delivered. Helpers save brews on the server to get share links, decode QR bitmaps, turn them
 * into camera frames and build intents in the form the WeChat SDK delivers them.
 */
package com.cymevex.coffee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cymevex.coffee.db.CofferDataDb;
import com.cymevex.coffee.main.AppRegister;
import com.cymevex.coffee.main.BottomNavigationActivity;
import com.cymevex.coffee.main.DataChartActivity;
import com.cymevex.coffee.main.DataSaveActivity;
import com.cymevex.coffee.main.HistoryActivity;
import com.cymevex.coffee.main.RecordActivity;
import com.cymevex.coffee.main.ScanActivity;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.utils.SharedPreferencesManager;
import com.cymevex.coffee.utils.Utils;
import com.cymevex.coffee.view.ShareDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vellenia.library.utils.ImageUtils;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends TestSupport {
    /**
     * The server runs as a separate JVM process for the whole class; stopServer ends it.
     */
    private static Process server;
    /**
     * The server's URL as it printed it; every request path and share link is built on it.
     */
    private static String base;

    /** Starts the share server of stubs/ as the README does, on a free port of 127.0.0.1. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server source file with the current JVM's java launcher; port argument "0" lets
        // the system pick a free port, and merging stderr means a startup failure still produces
        // the line read next.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ShareServer.java", "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = line.substring(line.indexOf("http://"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void pointAtServer() {
        // Runs before every test so the app's requests go to the running server even after a
        // previous test changed the setting.
        SharedPreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putStringValue("server_url", base);
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
     * posted results run; the final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A brew with a 15 g dose, ratio 15, 225 g water and a two-point pour curve, 4 g at 0 ms and
     * 30 g at 1000 ms.
     */
    private static CofferData brew() {
        CofferData data = new CofferData();
        data.setCoffeeName("shared");
        data.setBean("15.0");
        data.setRatio("15");
        data.setWater("225.0");
        data.setTime("30");
        data.setWeightTimeRecordJSon("[{\"timestamp\":0,\"weight\":4},{\"timestamp\":1000,\"weight\":30}]");
        return data;
    }

    /**
     * Saves the brew on the server without the app: the form field "parameter" carries its JSON,
     * and the reply's "data" holds the new id, giving a link such as base +
     * "/brewService/brew/share.do?id=1".
     */
    private static String post(CofferData data) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(base + "/brewService/brew/save.do")
                .post(new FormBody.Builder().add("parameter", Utils.objectToJson(data).toString()).build()).build())
                .execute().body().string();
        return base + "/brewService/brew/share.do?id=" + new JSONObject(body).getInt("data");
    }

    private static String get(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(base + path).build()).execute().body().string();
    }

    /**
     * Reads the bitmap's ARGB pixels into a luminance source, binarizes it and decodes a QR code;
     * decode throws when no code is found, failing the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Share posts the brew, shows the QR of its link, saves the QR, and hands image or link to WeChat. */
    @Test
    public void shareBrewShowsQrAndSendsToWeChat() throws Exception {
        CofferDataDb db = new CofferDataDb(RuntimeEnvironment.getApplication());
        db.insert(brew());
        // The detail page is opened on the brew just inserted, the first entry of getHeatset.
        DataSaveActivity detail = Robolectric.buildActivity(DataSaveActivity.class, with(db.getHeatset().get(0))).setup().get();
        final List<SendMessageToWX.Req> sent = new ArrayList<>();
        // Replaces the page's private api field with a dynamic proxy so no WeChat app is needed:
        // sendReq requests are collected in sent, methods returning boolean answer true and the
        // rest null.
        Field api = DataSaveActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(detail, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                }));

        // Port 1 on the loopback address refuses connections, so this share fails at the network
        // level and must leave one toast and no open dialog.
        SharedPreferencesManager.getInstance(detail).putStringValue("server_url", "http://127.0.0.1:1");
        detail.findViewById(R.id.share_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A path under base that the server doesn't serve gives a reply the app rejects, toasting
        // request_failed.
        SharedPreferencesManager.getInstance(detail).putStringValue("server_url", base + "/none");
        detail.findViewById(R.id.share_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(detail.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pointAtServer();
        detail.findViewById(R.id.share_btn).performClick();
        // With the real URL the share succeeds and a ShareDialog opens once the save reply
        // arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // The QR image is read back from the dialog's image view and decoded to recover the exact
        // link the app built.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        String link = decode(qr);
        assertTrue(link.startsWith(base + "/brewService/brew/share.do?id="));
        String id = Uri.parse(link).getQueryParameter("id");
        // The id from the link fetches the same brew back from the server, showing the app posted
        // it.
        assertEquals("shared", new JSONObject(get("/service/api/getCoffee.do?id=" + id)).getJSONObject("data").getString("coffeeName"));

        // Submitting with an empty message only toasts and sends nothing through the proxy.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(detail.getString(R.string.say_some_thing), ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
        ((EditText) dialog.findViewById(R.id.content)).setText("nice");
        dialog.findViewById(R.id.submit).performClick();
        // With text entered, the default choice sends an image message carrying the text as its
        // description.
        WXMediaMessage image = sent.get(0).message;
        assertTrue(image.mediaObject instanceof WXImageObject);
        assertEquals("nice", image.description);
        // Choosing the link option sends a webpage object whose URL equals the decoded link.
        dialog.findViewById(R.id.rb_link).performClick();
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(link, ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);

        // Saving the QR first asks for storage permission; the grant is delivered by hand with
        // request code 1, after which one file is in ImageUtils.saveDir and the toast names that
        // directory.
        dialog.findViewById(R.id.tv_create_image).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, new File(ImageUtils.saveDir).listFiles().length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(ImageUtils.saveDir));
    }

    /** Server replies: an unknown or missing id and a bad post answer with a non-0 code. */
    @Test
    public void serverRefusesUnknownIdsAndBadPosts() throws Exception {
        // Reply code 1 for the unknown id 999, for the other getCoffee path with no id, and for a
        // save post that lacks the "parameter" field.
        assertEquals(1, new JSONObject(get("/service/api/getCoffee.do?id=999")).getInt("code"));
        assertEquals(1, new JSONObject(get("/cymevexService/cymevex/getCoffee.do")).getInt("code"));
        String bad = new OkHttpClient().newCall(new Request.Builder().url(base + "/brewService/brew/save.do")
                .post(new FormBody.Builder().add("other", "x").build()).build()).execute().body().string();
        assertEquals(1, new JSONObject(bad).getInt("code"));
    }

    /** The share JSON keeps the brew's fields, including the "galss" key, through objectToJson and JsonToObj. */
    @Test
    public void brewJsonRoundTrip() throws Exception {
        // Glass and grind are set on top of brew() so the round trip covers those fields too.
        CofferData data = brew();
        data.setGlass("V60");
        data.setGrind("4.5");
        JSONObject json = Utils.objectToJson(data);
        // The glass value travels under the JSON key spelled "galss", and JsonToObj reads it back
        // from that key.
        assertEquals("V60", json.getString("galss"));
        // Parsing from json.toString() checks the text form, not only the in-memory object.
        CofferData back = Utils.JsonToObj(new JSONObject(json.toString()));
        assertEquals("V60", back.getGlass());
        assertEquals("4.5", back.getGrind());
        assertEquals("225.0", back.getWater());
        // The two pour points of brew() come back as two records.
        assertEquals(2, back.getOldPourdData().getRecordList().size());
        // A kettle never set reads back as an empty string rather than null.
        assertEquals("", back.getKettle());
    }

    /** A camera frame (NV21) of the QR code. */
    private static byte[] frame(Bitmap qr) {
        // Builds an NV21 buffer: a w by h luma plane followed by w*h/2 bytes of interleaved
        // chroma, e.g. 300 by 300 gives 90000 + 45000 = 135000 bytes.
        int w = qr.getWidth(), h = qr.getHeight();
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The low byte of each ARGB pixel, its blue channel, is thresholded at 127 so
                // modules become pure black 0 or white 255 luma.
                yuv[y * w + x] = (byte) ((qr.getPixel(x, y) & 0xff) > 127 ? 255 : 0);
            }
        }
        // Chroma 128 is neutral, leaving a grey-scale image.
        java.util.Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
        return yuv;
    }

    /** The scan icon asks for the camera, the scan decodes the link, the brew is fetched and listed. */
    @Test
    public void scanImportsSharedBrew() throws Exception {
        // The brew is saved on the server first so the scanned link points at a real id.
        String link = post(brew());
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        // The right icon asks for the camera; granting it and delivering the result with request
        // code 2 makes the page start ScanActivity.
        history.findViewById(R.id.right_icon).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(history.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        history.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanIntent = shadowOf(history).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // A blank frame of the right size holds no code, so decodeFrame returns false.
        assertFalse(scan.decodeFrame(new byte[300 * 300 * 3 / 2], 300, 300));
        // The link's QR, rendered at 300 px and turned into a frame, decodes; the activity then
        // sets RESULT_OK with the link under RESULT_QRCODE_STRING.
        assertTrue(scan.decodeFrame(frame(EncodingHandler.createQRCode(link, 300)), 300, 300));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(link, result.getStringExtra(CaptureActivity.RESULT_QRCODE_STRING));

        // Handing the scan result back makes the history page fetch the brew, store it and refresh
        // its list.
        shadowOf(history).receiveResult(scanIntent, Activity.RESULT_OK, result);
        RecyclerView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("shared", new CofferDataDb(history).getHeatset().get(0).getCoffeeName());

        // An unknown id on the same share path fails: request_failed is toasted, the progress
        // dialog is dismissed and the list still holds one brew.
        shadowOf(history).receiveResult(scanIntent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_QRCODE_STRING", base + "/brewService/brew/share.do?id=999"));
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(history.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getItemCount());

        // With the server unreachable the same result only toasts, again leaving no dialog open.
        SharedPreferencesManager.getInstance(history).putStringValue("server_url", "http://127.0.0.1:1");
        shadowOf(history).receiveResult(scanIntent, Activity.RESULT_OK, result);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opening the share link fetches the brew, stores it and says so. */
    @Test
    public void shareLinkImportsBrew() throws Exception {
        String link = post(brew());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Exactly one activity accepts the share link as a view intent, while another page on the
        // same host matches none, so the filter is tied to the share path.
        assertEquals(1, pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).size());
        assertTrue(pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/index.html")), 0).isEmpty());
        // Launching the main activity with the link imports the brew and shows an alert titled
        // with R.string.sharedata.
        BottomNavigationActivity main = Robolectric.buildActivity(BottomNavigationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(main.getString(R.string.sharedata), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("shared", new CofferDataDb(main).getHeatset().get(0).getCoffeeName());
    }

    /** An intent as WeChat sends it to the entry activity, checksum included. */
    private static Intent fromWeChat(Bundle message, int command) {
        // Copies the request or response bundle, then adds the SDK envelope extras: token key,
        // content, SDK version, sender package, a checksum extra filled from those same content,
        // version and package values, and the command type that selects how the bundle is read.
        Intent intent = new Intent().putExtras(message);
        String content = "weixin://sendreq";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x28000000);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
        intent.putExtra("_wxapi_command_type", command);
        return intent;
    }

    /**
     * Serializes a request into a new Bundle with the SDK's toBundle, the form fromWeChat copies
     * into the intent.
     */
    private static Bundle bundle(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return bundle;
    }

    /** WeChat's get-message opens DataChart; show-message with a brew file opens Record; a response toasts. */
    @Test
    public void weChatEntryHandlesRequestsAndResponses() throws Exception {
        // A get-message request sent with command 3 makes the entry activity start
        // DataChartActivity and finish itself.
        com.cymevex.coffee.wxapi.WXEntryActivity get = Robolectric.buildActivity(com.cymevex.coffee.wxapi.WXEntryActivity.class,
                fromWeChat(bundle(new GetMessageFromWX.Req()), 3)).setup().get();
        assertEquals(DataChartActivity.class.getName(), shadowOf(get).getNextStartedActivity().getComponent().getClassName());
        assertTrue(get.isFinishing());

        // The brew is serialized with Utils.object2Byte into a file in the app's files directory,
        // whose path travels in an app-extend object.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "brew.obj");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Utils.object2Byte(brew()));
        }
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.filePath = file.getPath();
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(extend);
        // Command 4 with that show-message request opens RecordActivity, handing over the
        // deserialized brew as "cofferData" inside a bundle extra of the same name.
        com.cymevex.coffee.wxapi.WXEntryActivity entry = Robolectric.buildActivity(com.cymevex.coffee.wxapi.WXEntryActivity.class,
                fromWeChat(bundle(show), 4)).setup().get();
        Intent record = shadowOf(entry).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("shared", ((CofferData) record.getBundleExtra("cofferData").getSerializable("cofferData")).getCoffeeName());

        // A send response with errCode 0, delivered with command 2, toasts its result text and
        // finishes the activity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle respBundle = new Bundle();
        resp.toBundle(respBundle);
        com.cymevex.coffee.wxapi.WXEntryActivity done = Robolectric.buildActivity(com.cymevex.coffee.wxapi.WXEntryActivity.class,
                fromWeChat(respBundle, 2)).setup().get();
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(done.isFinishing());
    }

    /** WeChat's refresh broadcast reaches AppRegister, which asks the SDK to register the app (here no WeChat accepts it). */
    @Test
    public void refreshBroadcastRegistersApp() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The app must declare a receiver for the refresh action, or the broadcast would reach
        // nothing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(refresh));
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        ShadowLooper.idleMainLooper();
        // The registration attempt shows only as an SDK log line with tag
        // MicroMsg.SDK.WXApiImplV10 containing "register app", since nothing answers the request
        // here.
        boolean registered = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            registered |= item.tag.equals("MicroMsg.SDK.WXApiImplV10") && item.msg.contains("register app");
        }
        assertTrue(registered);
    }
}
