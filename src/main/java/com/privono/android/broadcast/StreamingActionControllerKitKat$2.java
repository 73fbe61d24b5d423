/*
 * Applies UI updates carried in a message's Bundle: text for textMessage, a keep-screen-on switch
 * for the context's window, and a byte-count display. Each key is checked separately, so one
 * message may carry any mix of them, and they are applied in that order.
 */
package com.privono.android.broadcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

class StreamingActionControllerKitKat$2
  extends Handler
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$2(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    Bundle data = message.getData();
    if (data.containsKey("Message"))
    {
      String text = data.getString("Message");
      if (this.controller.textMessage != null) {
        this.controller.textMessage.setText(text);
      }
    }
    // Screen true adds FLAG_KEEP_SCREEN_ON and false clears it. With a null context the key is
    // ignored.
    if ((data.containsKey("Screen")) && (this.controller.mContext != null))
    {
      if (data.getBoolean("Screen")) {
        this.controller.mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        this.controller.mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
    // The Bytes value itself is never read. The text uses the controller's audioBytes and
    // videoBytes divided by 1024 with integer division, so 5000 bytes shows as 4K. This text
    // overwrites any Message text set above.
    if ((data.containsKey("Bytes")) && (this.controller.textMessage != null)) {
      this.controller.textMessage.setText(String.format("audio: %dK, video: %dK", this.controller.audioBytes / 1024L, this.controller.videoBytes / 1024L));
    }
  }
}
