/*
 * Sets the camera's focus mode to fixed, at most once per FOCUS_INTERVAL counted from
 * mLastCameraFocusTime.
 */
package com.privono.android.broadcast;

import android.hardware.Camera;
import android.util.Log;

class StreamingActionControllerKitKat$6
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$6(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    // Runs sooner than FOCUS_INTERVAL after the last successful change do nothing. The interval is
    // in the milliseconds of System.currentTimeMillis.
    if ((System.currentTimeMillis() - this.controller.mLastCameraFocusTime >= this.controller.FOCUS_INTERVAL) && (this.controller.camera != null))
    {
      Camera.Parameters parameters = this.controller.camera.getParameters();
      if (parameters != null)
      {
        parameters.setFocusMode("fixed");
        Log.d("StreamingActionControllerKitKat", "Timer elapsed :: trying to set focus mode to fixed");
        try
        {
          this.controller.camera.setParameters(parameters);
          // The time is recorded only after setParameters succeeds, so a failed attempt can be
          // retried on the next run.
          this.controller.mLastCameraFocusTime = System.currentTimeMillis();
        }
        catch (Exception e)
        {
          // If setParameters throws, the focus mode stays as it was and the time is not updated.
          Log.e("StreamingActionControllerKitKat", "Not able to set focus for the camera");
        }
      }
    }
  }
}
