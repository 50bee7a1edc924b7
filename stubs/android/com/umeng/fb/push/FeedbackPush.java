// Stand-in for the feedback SDK's FeedbackPush: one instance per process that only stores the
// flag passed to init().
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {
	private static FeedbackPush instance;
	private boolean enabled;

	private FeedbackPush() {
	}

	public static synchronized FeedbackPush getInstance(Context context) {
		if (instance == null) {
			instance = new FeedbackPush();
		}
		return instance;
	}

	public void init(boolean enabled) {
		this.enabled = enabled;
	}
}
