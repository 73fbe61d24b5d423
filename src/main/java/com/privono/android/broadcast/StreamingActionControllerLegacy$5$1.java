package com.privono.android.broadcast;

import com.privono.android.util.AppLibrary;

// waits for the thumbnail upload, then reports it to the server
class StreamingActionControllerLegacy$5$1 extends Thread
{
	final StreamingActionControllerLegacy$5 captureCallback;
	
	StreamingActionControllerLegacy$5$1(StreamingActionControllerLegacy$5 captureCallback){
		super();
	    this.captureCallback = captureCallback;
	}

	@Override
	public void run()
	{
	
		// Blocks here, not in the camera callback. When stop() interrupts, the upload is aborted.
		try
		{
			this.captureCallback.controller.upload.waitForCompletion();

		}
		catch(InterruptedException e)
		{       
			e.printStackTrace();
			AppLibrary.log_d("Track", "UPLOAD error: "+e);
			captureCallback.controller.upload.abort();
			this.captureCallback.controller.upload = null;
			return;
		}

		// Reached only when the upload completed.
		this.captureCallback.controller.thumbnailUploadRequest(this.captureCallback.streamKey);
	}

}
