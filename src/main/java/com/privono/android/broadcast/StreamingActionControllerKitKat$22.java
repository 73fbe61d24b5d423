/*
 * Asks the page to remove its RTMP subscriber when publishing is on and rtmp exists. If the muxer
 * start/stop thread exists, its running flag is cleared either way.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$22
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$22(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    if ((this.controller.publishing) && (this.controller.rtmp != null)) {
      ((NewBroadCastPage)this.controller.mContext).removeRTMPSubscriber();
    }
    if (this.controller.mRtmpMuxerAsyncStartStopThread != null) {
      this.controller.mRtmpMuxerAsyncStartStopThread.mIsRunning = false;
    }
  }
}
