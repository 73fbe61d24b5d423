/*
 * Marks the renderer active. StreamingActionControllerKitKat$20 sets it inactive again.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$19
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$19(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    this.controller.mRenderer.setActive(true);
  }
}
