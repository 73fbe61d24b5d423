/*
 * Runs on its own thread: it waits for controller.upload to finish, then sends the thumbnail
 * upload request with the stored key. If the wait fails in any way, the request is skipped and the
 * page's SocialMediaPost is called instead, so the posting step still runs without a thumbnail.
 */
package com.privono.android.broadcast;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;

class StreamingActionControllerKitKat$15
  extends Thread
{
  final StreamingActionControllerKitKat controller;
  final String thumbnailKey;

  StreamingActionControllerKitKat$15(StreamingActionControllerKitKat controller, String thumbnailKey)
  {
    this.controller = controller;
    this.thumbnailKey = thumbnailKey;
  }
  
  @Override
  public void run()
  {
    try
    {
      // Blocks this thread until the transfer finishes or throws.
      this.controller.upload.waitForCompletion();
    }
    catch (InterruptedException e)
    {
      // An interrupt is the only case that aborts the transfer and sets controller.upload to null.
      // The Amazon errors below leave the upload object in place.
      e.printStackTrace();
      AppLibrary.log_d("Track", "UPLOAD error: " + e);
      this.controller.upload.abort();
      this.controller.upload = null;
      if (this.controller.mContext != null) {
        ((NewBroadCastPage)this.controller.mContext).SocialMediaPost();
      }
      return;
    }
    catch (AmazonS3Exception e)
    {
      // AmazonS3Exception is a subclass of AmazonClientException, so it must be caught first. The
      // reverse order would not compile.
      if (this.controller.mContext != null) {
        ((NewBroadCastPage)this.controller.mContext).SocialMediaPost();
      }
      return;
    }
    catch (AmazonClientException e)
    {
      AppLibrary.log_e("StreamingActionControllerKitKat", "Some AmazonCLient error! " + e.getMessage());
      if (this.controller.mContext != null) {
        ((NewBroadCastPage)this.controller.mContext).SocialMediaPost();
      }
      return;
    }
    catch (Exception e)
    {
      AppLibrary.log_e("StreamingActionControllerKitKat", "Unknown Amazon exception" + e.getMessage());
      if (this.controller.mContext != null) {
        ((NewBroadCastPage)this.controller.mContext).SocialMediaPost();
      }
      return;
    }
    try
    {
      // An error from this request is only logged.
      this.controller.thumbnailUploadRequest(this.thumbnailKey);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
