// Stand-in for the social sign-in SDK's SHARE_MEDIA: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ("QQ"), QZONE("QQ空间"), SINA("微博"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	/** The name shown to the person, e.g. in the account dialog's title. */
	public String getLabel() {
		return label;
	}
}
