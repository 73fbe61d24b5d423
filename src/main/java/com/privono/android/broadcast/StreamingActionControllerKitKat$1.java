/*
 * Switches the controller's camera to the focus mode stored in smoothFocusMode. It first cancels
 * any running autofocus, then writes that mode into the camera parameters.
 */
package com.privono.android.broadcast;

import android.hardware.Camera;
import android.util.Log;

class StreamingActionControllerKitKat$1
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$1(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    Log.d("FOCUS", "FOCUS MODE VIDEO");
    // Nothing happens when camera is null.
    if (this.controller.camera != null) {
      try
      {
        // Stops any autofocus cycle in progress before the mode is changed.
        this.controller.camera.cancelAutoFocus();
        Camera.Parameters parameters = this.controller.camera.getParameters();
        String focusMode = this.controller.smoothFocusMode;
        if (parameters != null)
        {
          parameters.setFocusMode(focusMode);
          this.controller.camera.setParameters(parameters);
        }
        return;
      }
      catch (Exception e)
      {
        // An exception from any of these camera calls is only printed, and the runnable then ends.
        e.printStackTrace();
      }
    }
  }
}
