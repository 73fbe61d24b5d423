/*
 * Reposts itself on mCaptureResultHandler to run background capture. While a filter, thumbnail or
 * background bit is set, it waits 500 ms and checks again. Until the capturer exists, it retries
 * every 100 ms. Otherwise it sets the background bit, enables capture with camera filter -1, and
 * reposts itself after BACKGROUND_CAPTURE_INTERVAL.
 */
package com.privono.android.broadcast;

import android.util.Log;

class StreamingActionControllerKitKat$8
  implements Runnable
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$8(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void run()
  {
    // wait while another capture is in progress
    if ((StreamingActionControllerKitKat.mCaptureMode & (StreamingActionControllerKitKat.CAPTURE_MODE_FILTER | StreamingActionControllerKitKat.CAPTURE_MODE_THUMBNAIL | StreamingActionControllerKitKat.CAPTURE_MODE_BACKGROUND)) > 0) {
      this.controller.mCaptureResultHandler.postDelayed(this, 500L);
    }
    else if (this.controller.mRenderer != null) {
      if (this.controller.mCameraCapturer == null)
      {
        Log.d("StreamingActionControllerKitKat", "Capture Video background runnable : CameraCapturer is null Trying again");
        this.controller.mCaptureResultHandler.postDelayed(this, 100L);
      }
      else
      {
        StreamingActionControllerKitKat.mCaptureMode |= StreamingActionControllerKitKat.CAPTURE_MODE_BACKGROUND;
        this.controller.mCameraCapturer.setCaptureFrequency(3);
        this.controller.mRenderer.setCameraFilter(-1);
        this.controller.mCameraCapturer.setCaptureEnabled(true);
        this.controller.mRenderer.setCapturing(true);
        // The next run finds the background bit still set, so it waits in 500 ms steps until that
        // bit is cleared.
        this.controller.mCaptureResultHandler.postDelayed(this, StreamingActionControllerKitKat.BACKGROUND_CAPTURE_INTERVAL);
      }
    }
  }
}
