/*
 * Restarts RTMP publishing when rtmp exists and publishing is on. It calls connect, then publish,
 * then startStreaming, each step needing the one before.
 */
package com.privono.android.broadcast;

import com.privono.android.util.AppLibrary;

class StreamingActionControllerKitKat$23
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$23(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    if ((this.controller.rtmp != null) && (this.controller.publishing)) {
      try
      {
        this.controller.rtmp.connect();
        this.controller.rtmp.publish();
        this.controller.rtmp.startStreaming();
      }
      catch (Exception e)
      {
        // A failure in any of the three steps ends in disconnect, so no partly set-up connection
        // is kept.
        e.printStackTrace();
        this.controller.rtmp.disconnect();
      }
    }
    // The running flag is cleared, and the log line written, whether the restart succeeded, failed
    // or was skipped.
    this.controller.mRtmpMuxerAsyncStartStopThread.mIsRunning = false;
    AppLibrary.log_d("StreamingActionControllerKitKat", "RTMP publishing restarted. Recovered from an error :)");
  }
}
