// Stand-in for the feedback SDK's Conversation: addUserReply queues a reply until FeedbackAgent.sync()
// sends it.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final List<String> queued = new ArrayList<String>();

	public synchronized void addUserReply(String reply) {
		queued.add(reply);
	}

	/** Removes and returns the queued replies (used by FeedbackAgent.sync()). */
	public synchronized List<String> takeQueued() {
		List<String> out = new ArrayList<String>(queued);
		queued.clear();
		return out;
	}
}
