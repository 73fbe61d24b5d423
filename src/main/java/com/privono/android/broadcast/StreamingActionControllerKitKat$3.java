/*
 * Asks the controller's renderer to refresh. The only state held is the controller reference.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$3
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$3(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    this.controller.mRenderer.refresh();
  }
}
