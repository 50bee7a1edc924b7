// Stand-in for the social sign-in SDK's WeChat handler: holds the app id and secret.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.PlatformHandler;

public class UMWXHandler extends PlatformHandler {
	private String secret;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN, appId, appSecret);
		secret = appSecret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}
}
