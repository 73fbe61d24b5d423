/*
 * Sets the renderer's filter to the index fixed at construction, passing false as setFilter's
 * second argument.
 */
package com.privono.android.broadcast;

class StreamingActionControllerKitKat$18
  implements Runnable
{
  final StreamingActionControllerKitKat controller;
  final int index;

  StreamingActionControllerKitKat$18(StreamingActionControllerKitKat controller, int index)
  {
    this.controller = controller;
    this.index = index;
  }
  
  @Override
  public void run()
  {
    this.controller.mRenderer.setFilter(this.index, false);
  }
}
