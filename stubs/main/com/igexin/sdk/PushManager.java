/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), a push service that cannot be
 * had here. Plain stand-in written from the app's calls: initialize starts nothing real, and the
 * feedback receipt is accepted.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return true;
	}
}
