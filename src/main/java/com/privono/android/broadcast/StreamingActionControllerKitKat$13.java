package com.privono.android.broadcast;

class StreamingActionControllerKitKat$13
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$13(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    // Reports the thumbnail result as MSG_PROCESS_THUMBNAIL, then clears only the thumbnail bit.
    // Capture stops only when no other mode bit remains.
    if ((StreamingActionControllerKitKat.mCaptureMode & StreamingActionControllerKitKat.CAPTURE_MODE_THUMBNAIL) > 0)
    {
      this.controller.mCaptureResultHandler.sendMessage(this.controller.mCaptureResultHandler.obtainMessage(StreamingActionControllerKitKat.MSG_PROCESS_THUMBNAIL));
      StreamingActionControllerKitKat.mCaptureMode &= ~StreamingActionControllerKitKat.CAPTURE_MODE_THUMBNAIL;
      if (StreamingActionControllerKitKat.mCaptureMode == StreamingActionControllerKitKat.CAPTURE_MODE_NONE) {
        this.controller.stopCapture();
      }
    }
  }
}
