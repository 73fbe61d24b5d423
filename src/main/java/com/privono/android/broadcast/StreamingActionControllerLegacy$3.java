package com.privono.android.broadcast;

// starts publishing again after a restart of the controller
class StreamingActionControllerLegacy$3 implements Runnable {
	final StreamingActionControllerLegacy controller;

	StreamingActionControllerLegacy$3(StreamingActionControllerLegacy controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Waits out a running worker first, because asyncStart ignores calls while one is alive.
		this.controller.waitThread();
		this.controller.asyncStart();
	}
}
