package com.privono.android.broadcast;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.privono.android.util.AppLibrary;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// used in thumbnail capture: writes one camera preview frame as a JPEG file,
// then starts a thread that uploads the file and reports it to the server
class StreamingActionControllerLegacy$5 implements Camera.PreviewCallback
{
	final StreamingActionControllerLegacy controller;
	final String streamKey;

	StreamingActionControllerLegacy$5(StreamingActionControllerLegacy controller, String streamKey){
		this.controller = controller;
		this.streamKey = streamKey;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		StreamingActionControllerLegacy c = this.controller;

		
		Camera.Parameters parameters = camera.getParameters();

		int format = parameters.getPreviewFormat();

		// Other preview formats (YuvImage takes only these two) are skipped, so no file is
		// written and nothing is uploaded.
		if (format == ImageFormat.NV21|| format == ImageFormat.YUY2) {
			AppLibrary.log_d("Track", "Format of camera preview is"+format);
			int w = parameters.getPreviewSize().width;
			int h = parameters.getPreviewSize().height;
			// Get the YuV image
			YuvImage yuvImage = new YuvImage(data, format, w, h,null);
			// Convert YuV to Jpeg
			Rect rect = new Rect(0, 0, w, h);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// 100 is the highest JPEG quality.
			yuvImage.compressToJpeg(rect, 100,outputStream);
			byte[] jpegData = outputStream.toByteArray();

			// Save JPEG
			try 
			{
				// Writes to the file that CaptureImage chose just before registering this
				// callback.
				FileOutputStream fos = new FileOutputStream(c.file);
				try {
					fos.write(jpegData);
				} finally {
					fos.close();
				}
				AppLibrary.log_d("Track", "Successfully wrote file");
				// upload to Amazon S3
				c.upload = ((NewBroadCastPage)c.mContext).getTransferManager().upload(
						"privono.images",
						"event/mobile/" + this.streamKey +".jpg", c.file);

				// The upload field is set before the thread starts, because the thread waits on
				// it. The key matches the imagePath that thumbnailUploadRequest sends.
				c.uploadThread = new StreamingActionControllerLegacy$5$1(this);
				// Do work in other thread
				c.uploadThread.start();
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
			catch (IOException e) {
				e.printStackTrace();
				// the partial file is not kept
				c.file.delete();
			}

		}
	}

}
