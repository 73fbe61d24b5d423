/*
 * Touch listener that passes every touch event to the controller's handleOnTouch and returns its
 * result, which decides whether the view consumes the event.
 */
package com.privono.android.broadcast;

import android.view.MotionEvent;
import android.view.View;

class StreamingActionControllerKitKat$17
  implements View.OnTouchListener
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$17(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    return this.controller.handleOnTouch(event);
  }
}
