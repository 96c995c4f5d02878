/*
 * Sends WeChat image-share and login requests through the WeChat open SDK. Each call first creates
 * an API object and registers it with Const.WEIXIN_APPKEY. The requests are only handed to WeChat,
 * and no result comes back from these methods.
 */
package com.nornenor.chome.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornenor.chome.common.Const;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享图片与微信授权登录; 结果由 WXEntryActivity 收到.
 */
public class WxShareUtils {

    // 缩略图宽度 (像素)
    private static final int THUMB_SIZE = 150;

    /**
     * 分享图片
     *
     * @param scene 0 微信好友, 1 朋友圈
     */
    public static void sharePicture(Context context, Bitmap bitmap, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.WEIXIN_APPKEY, true);
        api.registerApp(Const.WEIXIN_APPKEY);

        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // Keeps the bitmap's aspect ratio at 150 px wide. For example, 1080x1920 gives 150x266
        // after integer division, and a very wide image still gets at least 1 px of height.
        int thumbHeight = Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth());
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, thumbHeight, true);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction id distinct.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than the timeline value falls back to a chat share, so 2, for example,
        // shares to a friend.
        req.scene = scene == SendMessageToWX.Req.WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 微信授权登录 (snsapi_userinfo)
     */
    public static void threeParts(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.WEIXIN_APPKEY, true);
        api.registerApp(Const.WEIXIN_APPKEY);
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; per OAuth, the state string is returned in the response so
        // the reply can be checked.
        req.scope = "snsapi_userinfo";
        req.state = "chome_wx_login";
        api.sendReq(req);
    }
}
