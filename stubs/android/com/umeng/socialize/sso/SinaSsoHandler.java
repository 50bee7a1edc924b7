// Stand-in for the social sign-in SDK's Weibo handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends PlatformHandler {
	public SinaSsoHandler() {
		super(SHARE_MEDIA.SINA, null, null);
	}
}
