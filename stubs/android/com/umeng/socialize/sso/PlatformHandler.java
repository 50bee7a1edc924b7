// Stand-in base for the social sign-in SDK's platform handlers: keeps the app id/key and target url
// and records which platforms were added.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public abstract class PlatformHandler {
	/** Platforms whose handler has been added with addToSocialSDK(). */
	public static final Set<SHARE_MEDIA> ADDED = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

	protected final SHARE_MEDIA platform;
	protected final String appId;
	protected final String appKey;
	protected String targetUrl;

	protected PlatformHandler(SHARE_MEDIA platform, String appId, String appKey) {
		this.platform = platform;
		this.appId = appId;
		this.appKey = appKey;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public void addToSocialSDK() {
		ADDED.add(platform);
	}
}
