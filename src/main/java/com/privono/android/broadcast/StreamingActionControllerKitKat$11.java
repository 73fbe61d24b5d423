/*
 * Starts GIF capture by adding the GIF bit to the shared capture mode and enabling capture at
 * frequency 3 on both the capturer and the renderer.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$11
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$11(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    if (this.controller.mCameraCapturer != null)
    {
      StreamingActionControllerKitKat.mCaptureMode |= StreamingActionControllerKitKat.CAPTURE_MODE_GIF;
      this.controller.mCameraCapturer.setCaptureFrequency(3);
      // Unlike StreamingActionControllerKitKat$10, this neither resets the bitmap queue nor sets a
      // filter.
      this.controller.mCameraCapturer.setCaptureEnabled(true);
      this.controller.mRenderer.setCapturing(true);
    }
  }
}
