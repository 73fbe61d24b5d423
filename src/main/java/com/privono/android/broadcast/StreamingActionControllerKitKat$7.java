/*
 * Only adds the filter bit to the shared static capture mode. Unlike
 * StreamingActionControllerKitKat$10, it does not enable the capturer or renderer.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$7
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$7(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    StreamingActionControllerKitKat.mCaptureMode |= StreamingActionControllerKitKat.CAPTURE_MODE_FILTER;
  }
}
