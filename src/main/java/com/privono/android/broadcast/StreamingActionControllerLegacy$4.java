/*
 * Fallback task posted by restartController three seconds later: it joins any running worker and
 * starts publishing, but only if publishing is still off.
 */
package com.privono.android.broadcast;

// starts publishing if it has not started yet
class StreamingActionControllerLegacy$4 implements Runnable {

	final StreamingActionControllerLegacy controller;

	StreamingActionControllerLegacy$4(StreamingActionControllerLegacy controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		if (!this.controller.isPublishing()) {
			this.controller.waitThread();
			this.controller.asyncStart();
		}
	}
}
