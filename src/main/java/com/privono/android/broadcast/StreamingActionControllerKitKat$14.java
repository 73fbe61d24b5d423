/*
 * Turns one camera preview frame into a JPEG thumbnail file and then starts its upload. The raw
 * frame is compressed to JPEG, decoded to a Bitmap, cropped around the centre and rotated, then
 * compressed to JPEG again. The result is written to controller.file, and uploadThumbnail is
 * called with the key given at construction. Frames in a format other than NV21 or YUY2 are only
 * logged and produce no file.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.privono.android.util.AppLibrary;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class StreamingActionControllerKitKat$14
  implements Camera.PreviewCallback
{
  final StreamingActionControllerKitKat controller;
  /**
   * Key handed to uploadThumbnail once the file has been written.
   */
  final String thumbnailKey;

  StreamingActionControllerKitKat$14(StreamingActionControllerKitKat controller, String thumbnailKey)
  {
    this.controller = controller;
    this.thumbnailKey = thumbnailKey;
  }
  
  @Override
  public void onPreviewFrame(byte[] data, Camera camera)
  {
    // Format and size are read from the camera's current parameters and applied to the frame bytes
    // as given.
    Camera.Parameters parameters = camera.getParameters();
    int previewFormat = parameters.getPreviewFormat();
    // NV21 or YUY2, the formats YuvImage takes
    if ((previewFormat == ImageFormat.NV21) || (previewFormat == ImageFormat.YUY2))
    {
      AppLibrary.log_d("Track", "Format of camera preview is" + previewFormat);
      int width = parameters.getPreviewSize().width;
      int height = parameters.getPreviewSize().height;
      Log.d("StreamingActionControllerKitKat", "preview width : " + width + " height " + height);
      // YuvImage offers no direct Bitmap output, so the frame goes through an in-memory JPEG at
      // quality 100 and is decoded back.
      YuvImage yuvImage = new YuvImage(data, previewFormat, width, height, null);
      Rect rect = new Rect(0, 0, width, height);
      ByteArrayOutputStream previewStream = new ByteArrayOutputStream();
      yuvImage.compressToJpeg(rect, 100, previewStream);
      byte[] previewJpeg = previewStream.toByteArray();
      Bitmap previewBitmap = BitmapFactory.decodeByteArray(previewJpeg, 0, previewJpeg.length);
      Matrix matrix = new Matrix();
      // Camera id 0 is rotated by +90 degrees and every other id by -90 degrees.
      if (this.controller.mSettings.getCameraId() == 0) {
        matrix.postRotate(90.0F);
      } else {
        matrix.postRotate(-90.0F);
      }
      // crop a 480x640 (or shorter) portrait thumbnail from the centre of the preview
      Bitmap thumbnailBitmap = (height - 640 <= 0)
          ? Bitmap.createBitmap(previewBitmap, (width - 480) / 2, 0, 480, height, matrix, true)
          : Bitmap.createBitmap(previewBitmap, (width - 480) / 2, (height - 640) / 2, 480, 640, matrix, true);
      // The crop is centred horizontally and is 480 columns wide, so the preview must be at least
      // 480 pixels wide. For a 1280x720 preview the crop starts at x=400, y=40 and is 480 wide by
      // 640 tall, which gives 640x480 after the 90 degree turn. For a 640x480 preview, height-640
      // is -160, so the crop starts at x=80, y=0 and keeps all 480 rows.
      ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
      thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailStream);
      byte[] thumbnailJpeg = thumbnailStream.toByteArray();
      try
      {
        // Closing in finally releases the file even when write throws, before the IOException is
        // caught below.
        FileOutputStream fileOutputStream = new FileOutputStream(this.controller.file);
        try {
          fileOutputStream.write(thumbnailJpeg);
        } finally {
          fileOutputStream.close();
        }
        AppLibrary.log_d("OneShotPreviewCallback", "Successfully wrote file");
      }
      catch (FileNotFoundException e)
      {
        // If the file cannot be opened or written, the method returns and no upload starts.
        e.printStackTrace();
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return;
      }
      // Reached only after a successful write, so the upload always sends a complete file.
      if (this.controller.file != null) {
        this.controller.uploadThumbnail(this.thumbnailKey);
      }
    }
    else
    {
      AppLibrary.log_d("Track", "Unknown Format of camera preview is" + previewFormat);
    }
  }
}
