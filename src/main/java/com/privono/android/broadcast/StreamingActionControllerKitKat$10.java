/*
 * Turns on filter capture. It adds the filter bit to the shared static capture mode, sets the
 * capturer to frequency 3, enables capture and tells the renderer to capture.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$10
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$10(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    if (this.controller.mCameraCapturer != null)
    {
      StreamingActionControllerKitKat.mCaptureMode |= StreamingActionControllerKitKat.CAPTURE_MODE_FILTER;
      this.controller.mCameraCapturer.setCaptureFrequency(3);
      // The bitmap queue is reset only when capture was off, so frames queued by a capture already
      // running are kept.
      if (!this.controller.mCameraCapturer.isCaptureEnabled()) {
        this.controller.mCameraCapturer.resetBitmapQueue();
      }
      this.controller.mCameraCapturer.setCaptureEnabled(true);
      // A controller filter index of 0 becomes capturer filter 1.
      this.controller.mCameraCapturer.setFilter(1 + this.controller.mCurrentCaptureFilter);
      this.controller.mRenderer.setCapturing(true);
    }
  }
}
