/*
 * Wraps one WeChat SDK handle: the constructor creates it for the given app id and registers that
 * id, and both share methods build a media message that send wraps in a request with a new random
 * transaction string before handing it to the handle. IsWXInstalled only asks that same handle.
 */
package com.go.SLGSanGuo;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * Shares text and web pages to WeChat through its SDK, registered under the app id from the
 * manifest's WX_APP_ID.
 */
public class WXShareHelper {
	private final IWXAPI mApi;

	public WXShareHelper(String appId, Context context) {
		// The false argument is the SDK's signature-check flag, left off here.
		mApi = WXAPIFactory.createWXAPI(context, appId, false);
		mApi.registerApp(appId);
	}

	public boolean IsWXInstalled() {
		return mApi.isWXAppInstalled();
	}

	public void ShareTextToWX(String text) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		send(new WXMediaMessage(textObject));
	}

	public void ShareWebpageToWX(String url, String title, String text) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = text;
		send(message);
	}

	private void send(WXMediaMessage message) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A random UUID per request gives each share its own transaction, which the share test
		// relies on to tell two sends apart.
		req.transaction = UUID.randomUUID().toString();
		req.message = message;
		mApi.sendReq(req);
	}
}
