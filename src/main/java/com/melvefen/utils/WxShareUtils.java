/*
 * Both public methods wrap their content in a WXMediaMessage and pass it to send. send registers
 * with WeChat and stops with a toast if WeChat is not installed. It then attaches a small JPEG
 * thumbnail when one is given and sends the request. For a picture, the shared bitmap also serves
 * as its own thumbnail.
 */
package com.melvefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享: a web page or a picture, to a chat (scene 0) or to the moments timeline (scene 1).
 */
public class WxShareUtils {

    /**
     * The company's WeChat app id, given by WeChat's open platform; none is registered here.
     */
    private static final String APP_ID = "";

    /**
     * Thumbnail side length in pixels; the source is stretched to a square whatever its aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 150;

    public static void shareWeb(Context context, String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        send(context, msg, thumb, "webpage", scene);
    }

    public static void shareBitmap(Context context, Bitmap bitmap, int scene) {
        send(context, new WXMediaMessage(new WXImageObject(bitmap)), bitmap, "img", scene);
    }

    private static void send(Context context, WXMediaMessage msg, Bitmap thumb, String type, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        if (thumb != null) {
            // With filtering on, a 300 by 200 source becomes a smoothed 150 by 150 copy, so its
            // aspect ratio changes.
            Bitmap small = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 80 keeps thumbData small.
            small.compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus the millisecond clock gives each request a distinct transaction id,
        // such as img followed by the current time.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 1, not only 0, goes to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
