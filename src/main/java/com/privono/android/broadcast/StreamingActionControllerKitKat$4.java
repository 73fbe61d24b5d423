/*
 * Passes a preview width and height, fixed when the runnable is built, to the renderer's
 * setCameraPreviewSize when it runs.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$4
  implements Runnable
{
  final StreamingActionControllerKitKat controller;
  final int width;
  final int height;

  StreamingActionControllerKitKat$4(StreamingActionControllerKitKat controller, int width, int height)
  {
    this.controller = controller;
    this.width = width;
    this.height = height;
  }
  
  @Override
  public void run()
  {
    this.controller.mRenderer.setCameraPreviewSize(this.width, this.height);
  }
}
