/*
 * Stops background capture through the controller, and does nothing while mCameraCapturer is null.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$9
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$9(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    if (this.controller.mCameraCapturer != null) {
      this.controller.stopBackgroundCapture();
    }
  }
}
