/*
 * Marks the renderer inactive, undoing StreamingActionControllerKitKat$19.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$20
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$20(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    this.controller.mRenderer.setActive(false);
  }
}
