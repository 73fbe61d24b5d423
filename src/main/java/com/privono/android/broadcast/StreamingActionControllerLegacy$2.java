/*
 * Applies status messages from setState and updateBytes to the screen. Each bundle key is checked
 * on its own, so one message can set the text, turn keep-screen-on on or off, or do both.
 */
package com.privono.android.broadcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

// updates the status text and the keep-screen-on flag
class StreamingActionControllerLegacy$2 extends Handler{

	final StreamingActionControllerLegacy controller;

	StreamingActionControllerLegacy$2(StreamingActionControllerLegacy c) {
		super();
		this.controller = c;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (data.containsKey("Message")
				&& (this.controller.textMessage != null))
			this.controller.textMessage.setText(data.getString("Message"));
		
		if (data.containsKey("Screen") && this.controller.mContext != null) {
			if (data.getBoolean("Screen"))
				this.controller.mContext.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				this.controller.mContext.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Byte messages carry only a flag, and the totals are read when the message is handled;
		// for example, 5120 audio bytes shows as "audio: 5K".
		if (data.containsKey("Bytes")
				&& this.controller.textMessage != null)
			this.controller.textMessage.setText(String.format(
					"audio: %dK, video: %dK", Long
					.valueOf(this.controller.audioBytes / 1024L), Long
					.valueOf(this.controller.videoBytes / 1024L)));
	}
}
