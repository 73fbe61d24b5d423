/*
 * Starts one autofocus pass on the controller's camera, with mCameraFocusCallback passed as the
 * callback.
 */
package com.privono.android.broadcast;

import android.util.Log;

class StreamingActionControllerKitKat$12
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$12(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    Log.d("FOCUS", "FOCUS MODE FIXED");
    if (this.controller.camera != null) {
      try
      {
        // Any exception from autoFocus is printed and the runnable ends.
        this.controller.camera.autoFocus(this.controller.mCameraFocusCallback);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
