// Stand-in base for the social sign-in SDK's platform handlers: keeps the app id/key and target url.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class PlatformHandler {
	protected final SHARE_MEDIA platform;
	protected final String appId;
	protected final String appKey;
	protected String targetUrl;

	protected PlatformHandler(SHARE_MEDIA platform, String appId, String appKey) {
		this.platform = platform;
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	/** Nothing to register with: the sign-in dialog serves every platform. */
	public void addToSocialSDK() {
	}
}
