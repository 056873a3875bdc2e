/*
 * Stand-in for Umeng feedback (com.umeng.fb.FeedbackAgent): syncing does nothing, and the feedback
 * screen is the app's own activity that the manifest registers for ACTION_FEEDBACK.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	public static final String ACTION_FEEDBACK = "com.umeng.fb.FEEDBACK";
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public void openAudioFeedback() {
	}

	public Conversation getDefaultConversation() {
		return new Conversation();
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName()));
	}

	public static class Conversation {
		/**
		 * The listener is never called here, unlike Umeng feedback, which reports sent and
		 * received replies through it after syncing.
		 */
		public void sync(SyncListener listener) {
		}
	}
}
