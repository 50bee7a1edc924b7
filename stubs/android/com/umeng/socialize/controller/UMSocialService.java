// Stand-in for the social sign-in SDK's UMSocialService. doOauthVerify asks the person for the
// platform account in a small AlertDialog (an EditText with id android.R.id.edit, buttons 确定/取消);
// getPlatformInfo answers the user fields the login screen reads, filled from that account;
// deleteOauth forgets it. Accounts are kept per platform for the whole process, shared by all services.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.sso.PlatformHandler;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {
	/** Status passed to UMDataListener.onComplete (with a null map) when no account was given. */
	public static final int STATUS_NOT_AUTHORIZED = 401;

	private static final Map<SHARE_MEDIA, String> ACCOUNTS = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);

	private final String descriptor;
	private final Config config = new Config();

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public Config getConfig() {
		return config;
	}

	/** No share panel in this stand-in. */
	public void openShare(Activity activity, boolean forceLogin) {
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		listener.onStart(platform);
		final EditText field = new EditText(activity);
		field.setId(android.R.id.edit);
		field.setSingleLine(true);
		field.setInputType(InputType.TYPE_CLASS_TEXT);
		final boolean[] answered = new boolean[1];
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(platform.getLabel() + " 账号")
				.setView(field)
				.setPositiveButton("确定", (d, which) -> {
					if (answered[0]) {
						return;
					}
					answered[0] = true;
					String account = field.getText().toString().trim();
					if (account.isEmpty()) {
						listener.onCancel(platform);
						return;
					}
					synchronized (ACCOUNTS) {
						ACCOUNTS.put(platform, account);
					}
					Bundle value = new Bundle();
					value.putString("uid", uidFor(platform, account));
					listener.onComplete(value, platform);
				})
				.setNegativeButton("取消", (d, which) -> {
					if (!answered[0]) {
						answered[0] = true;
						listener.onCancel(platform);
					}
				})
				.setOnCancelListener(d -> {
					if (!answered[0]) {
						answered[0] = true;
						listener.onCancel(platform);
					}
				})
				.create();
		dialog.show();
	}

	/**
	 * Answers onComplete(200, fields) for the account given in the last doOauthVerify for this
	 * platform, or onComplete(STATUS_NOT_AUTHORIZED, null) when there is none.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		String account = getAccount(platform);
		if (account == null) {
			listener.onComplete(STATUS_NOT_AUTHORIZED, null);
			return;
		}
		String uid = uidFor(platform, account);
		Map<String, Object> info = new HashMap<String, Object>();
		switch (platform) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			info.put("unionid", uid);
			info.put("nickname", account);
			info.put("sex", "1");
			info.put("province", "");
			info.put("city", "");
			info.put("headimgurl", "");
			break;
		case SINA:
			info.put("uid", uid);
			info.put("screen_name", account);
			info.put("gender", "1");
			info.put("location", "");
			info.put("profile_image_url", "");
			info.put("access_token", "");
			break;
		default: // QQ, QZONE
			info.put("openid", uid);
			info.put("screen_name", account);
			info.put("gender", "男");
			info.put("profile_image_url", "");
			info.put("verified", "0");
			break;
		}
		listener.onComplete(200, info);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		listener.onStart();
		synchronized (ACCOUNTS) {
			ACCOUNTS.remove(platform);
		}
		listener.onComplete(200, new SocializeEntity());
	}

	/** The account last given for this platform, or null. */
	private static String getAccount(SHARE_MEDIA platform) {
		synchronized (ACCOUNTS) {
			return ACCOUNTS.get(platform);
		}
	}

	/** The stable uid (also openid / unionid) answered for an account on a platform. */
	private static String uidFor(SHARE_MEDIA platform, String account) {
		byte[] key = (platform.name() + ":" + account).getBytes(StandardCharsets.UTF_8);
		return UUID.nameUUIDFromBytes(key).toString().replace("-", "");
	}

	/** Platform settings; stored only. */
	public static class Config {
		private PlatformHandler ssoHandler;
		private List<SHARE_MEDIA> platforms;

		public void setSsoHandler(PlatformHandler handler) {
			ssoHandler = handler;
		}

		public void setPlatforms(SHARE_MEDIA... platforms) {
			this.platforms = Arrays.asList(platforms);
		}
	}
}
