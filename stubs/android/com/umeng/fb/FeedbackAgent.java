// Stand-in for the feedback SDK's FeedbackAgent: sync() "sends" the replies queued on the default
// conversation by moving them to SENT and writing each one to android.util.Log (tag "FeedbackAgent").
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedbackAgent {
	public static final String TAG = "FeedbackAgent";
	/** Every reply sent so far, oldest first. */
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

	/** One default conversation per process, shared by all agents. */
	private static final Conversation DEFAULT = new Conversation();

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return DEFAULT;
	}

	/** Sends every queued reply of the default conversation. */
	public void sync() {
		for (String reply : DEFAULT.takeQueued()) {
			SENT.add(reply);
			Log.i(TAG, "sent feedback: " + reply);
		}
	}
}
