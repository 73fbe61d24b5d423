/*
 * Delayed task posted by surfaceChanged: it joins any running start/stop worker, then starts
 * publishing on a new worker thread.
 */
package com.privono.android.broadcast;

// restarts publishing after the surface has changed
class StreamingActionControllerLegacy$1 implements Runnable {
	final StreamingActionControllerLegacy controller;

	StreamingActionControllerLegacy$1(StreamingActionControllerLegacy controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.waitThread();
		this.controller.asyncStart();
	}
}
