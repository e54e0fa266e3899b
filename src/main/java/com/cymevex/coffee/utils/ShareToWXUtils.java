/*
 * Both public methods wrap their payload in a WXMediaMessage and attach a 100x100 thumbnail. They
 * then go through send, which fills a SendMessageToWX.Req and returns the SDK's sendReq result.
 */
package com.cymevex.coffee.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Builds the WeChat share requests and hands them to the SDK.
 */
public class ShareToWXUtils {
    /**
     * Thumbnails are scaled to this width and height with filtering, without keeping the source
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 100;

    /**
     * Shares the link to a chat, with a thumbnail of the view.
     */
    public static boolean shareUrl(IWXAPI api, String url, View view) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The URL doubles as the message title.
        msg.title = url;
        // The thumbnail is taken from a bitmap of the given view.
        msg.thumbData = thumb(Utils.view2Bitmap(view));
        // Link shares always go to a chat scene, while image shares take their scene from the
        // caller.
        return send(api, msg, "webpage", SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareImage(IWXAPI api, String text, Bitmap bitmap, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.description = text;
        msg.thumbData = thumb(bitmap);
        return send(api, msg, "img", scene);
    }

    private static byte[] thumb(Bitmap bitmap) {
        return Utils.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);
    }

    private static boolean send(IWXAPI api, WXMediaMessage msg, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the type prefix plus the current time in milliseconds, for example
        // "img" followed by the millis, so requests sent in different milliseconds get distinct
        // ids.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }
}
