/*
 * When an rtmp object exists, ends RTMP publishing: a normal stop or an abort, chosen by the
 * page's current broadcast status. It then clears the running flag of the muxer start/stop thread.
 */
package com.privono.android.broadcast;

import com.privono.android.util.AppLibrary;

class StreamingActionControllerKitKat$21
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$21(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    if (this.controller.rtmp != null)
    {
      NewBroadCastPage page = (NewBroadCastPage)this.controller.mContext;
      // The static NewBroadCastPage.mStatus is copied into the controller before it is tested.
      this.controller.status = NewBroadCastPage.mStatus;
      // Only the LIVE and STOP states get stopPublishing; every other state aborts. For example, a
      // status that is still connecting leads to abortPublishing.
      if ((this.controller.status != NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE) && (this.controller.status != NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_STOP)) {
        this.controller.rtmp.abortPublishing();
      } else {
        this.controller.rtmp.stopPublishing();
      }
      AppLibrary.log_d("StreamingActionControllerKitKat", "RTMP publishing stopped for continuing with record and upload!");
      // This flag is left untouched when rtmp is null, because the whole block is skipped.
      if (this.controller.mRtmpMuxerAsyncStartStopThread != null) {
        this.controller.mRtmpMuxerAsyncStartStopThread.mIsRunning = false;
      }
    }
  }
}
