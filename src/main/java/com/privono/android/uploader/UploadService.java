package com.privono.android.uploader;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {
  private static final String TAG = "UploadService";

  // Upload next file in case an error occured with max this many retry
  private static final int MAX_RETRY = 5;
  /**
   * Base delay between upload attempts. It is multiplied by the attempt number after the third
   * retry.
   */
  private static final int UPLOAD_REATTEMPT_DELAY_SEC = 60;
  /**
   * Upper bound on the total time spent waiting for Internet across all attempts of one upload.
   */
  private static final int MAX_UPLOAD_RETRY_MSEC = 30 * 60 * 1000; // 30 minutes

  // Polling interval to check is processed and timeout following the upload till it is declared processed
  private static final int PROCESSING_POLL_INTERVAL_SEC = 60;
  /**
   * Polling stops after this with no selectable notification. The finish request is still sent.
   */
  private static final int PROCESSING_TIMEOUT_SEC = 20 * 60; // 20 mins
  private static final int INTERNET_REATTEMPT_DELAY_MSEC = 60 * 1000;

  // GUI upload video relevant data constants
  public static final String EVENT_ID_KEY = "EventID";
  public static final String EVENT_NAME_KEY = "EventName";
  public static final String EVENT_STREAM_ID_KEY = "StreamID";
  public static final String EVENT_ORIGINAL_STREAM_ID_KEY = "OriginalStreamID";
  public static final String EVENT_SHORT_ID_KEY = "ShortID";

  private int mUploadAttemptCount;

  public static final boolean UPLOAD_ENABLED = true;


  // Stuff to make youtube service instance
  final HttpTransport transport = AndroidHttp.newCompatibleTransport();
  final JsonFactory jsonFactory = new GsonFactory();
  GoogleCredential credential;
  YouTube youtube = null;

  boolean isDestroyed = false;



  @Override
  public void onCreate() {
    Log.i(TAG, "Service onCreate");
    super.onCreate();

  }

  /**
   * Sleeps the current thread for a specified amount of time.
   * @param millis time to sleep
   */
  private static void sleepForMillis(final int millis) throws InterruptedException {
    Log.d(TAG, String.format("Sleeping for [%d] ms ...", millis));
    Thread.sleep(millis);
    Log.d(TAG, String.format("Sleeping for [%d] ms ... done", millis));
  }

  /**
   * Tells if timeout expired.
   *
   * @param msStart      time in the past representing the start
   * @param timeoutInSec timeout in seconds
   * @return true if timeout expired, false otherwise.
   */
  private static boolean timeoutExpired(final long msStart, final int timeoutInSec) {
    // The seconds are converted in int arithmetic. 1200 s becomes 1,200,000 ms, far below the int
    // limit of about 2,147,483 s.
    return ((System.currentTimeMillis() - msStart) >= timeoutInSec * 1000);
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    Log.i(TAG, "Service onStartCommand");

    // Read the data needed for upload from the intent
    final Uri videoUri = intent.getData();
    final String eventName = intent.getStringExtra(EVENT_NAME_KEY);
    final String originalStreamId = intent.getStringExtra(EVENT_ORIGINAL_STREAM_ID_KEY);
    String streamId = intent.getStringExtra(EVENT_STREAM_ID_KEY);
    String shortId = intent.getStringExtra(EVENT_SHORT_ID_KEY);

    // Make the upload procedure run at foreground service, which will make the notifications remain
    // there even when the Android is low on resources. After the uploads are available, the
    // notifications will be created and the service will be stopped from foreground.
    // We do this only if the thread count is zero, so this block of code will be get run only the
    // first time when the service is triggered, ie., initialization code for the first time
    if(mThreadCount == 0) {
      startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, ResumableUpload.builder(this)
          .setContentTitle("PrivoNo Upload")
          .setTicker("Uploading Recording...")
          .setContentText("Uploading Recording...")
          .setSmallIcon(R.drawable.hdpi_notification)
          .build());

      // Initialize the token for youtube API access
      mCurrentUserToken = "";
      // The credential starts with an empty token. It is updated in place by setAccessToken once
      // getUserToken has a value.
      credential = new GoogleCredential().setAccessToken(mCurrentUserToken);
      youtube = new YouTube.Builder(transport, jsonFactory, credential).setApplicationName("privono").setRootUrl(RequestManager.hostUrl(YouTube.DEFAULT_ROOT_URL)).build();

      Log.d(TAG,"First time initialization complete!");
    }

    Thread uploadThread = new Thread(new Runnable() {
      // Do upload in background
      private int threadNumber;
      private String currentStreamId;
      private String currentShortId;

      @Override
      public void run() {
        threadNumber = -1;
        currentStreamId = streamId;
        currentShortId = shortId;
        if (currentStreamId == null || currentStreamId.isEmpty()) {
          if (originalStreamId != null && !originalStreamId.isEmpty()) {
            // If streamId is null or empty, but originalStreamId is valid one, it indicates that
            // server request for uploadVideoStartRequest previously failed, which could be because
            // of lack-of-internet or problems with server. So make reattempt for server request
            // to retrieve streamId for upload

            long msUploadAttemptStartTime = System.currentTimeMillis();
            // Polls once a minute for at most 3,600,000 ms (one hour), so about 60 checks. The
            // start request below is sent whether or not a connection was found.
            while ((System.currentTimeMillis() - msUploadAttemptStartTime) <= 3600000L) {
              if(isInternetAvailable()) {
                break;
              }
              try {
                // Sleep till Internet is available
                Thread.sleep(INTERNET_REATTEMPT_DELAY_MSEC);
              } catch (InterruptedException ie) {
                Log.e(TAG, "Unable to make upload thread sleep while waiting for Internet");
              }
            }

            // Returns "" on every failure path, which the check below treats as "no upload".
            currentStreamId = sendUploadVideoStartRequest(originalStreamId);
          }
        }
        // do upload only if we get streamId
        if (currentStreamId == null || currentStreamId.isEmpty()) {
          Log.e(TAG, "Some error! streamId is not available for upload.");
        } else {
          // If we have valid streamId now, but shortId is not available, try to get it from map
          if ((currentShortId == null || currentShortId.isEmpty()) && mShortIdForStreamId != null) {
            // The entry is consumed here, so each shortId saved by the start request is used by
            // one upload only.
            currentShortId = mShortIdForStreamId.get(currentStreamId);
            mShortIdForStreamId.remove(currentStreamId);
          }
          // The token is fetched only before the first thread starts. Later threads reuse the
          // shared credential.
          if (mThreadCount == 0 && (mCurrentUserToken == null || mCurrentUserToken.isEmpty())) {
            // Make sure we have valid token before upload
            getUserToken();
            if (!(mCurrentUserToken == null || mCurrentUserToken.isEmpty())){
              // TODO Needs investigation if having this per thread will cause a
              // problem. Will have this common as of now!

              credential.setAccessToken(mCurrentUserToken);
            }
          }
          synchronized (UploadService.this) {
            mThreadCount++;
            threadNumber = mThreadCount;
          }
          Log.d(TAG,"Thread started! " + threadNumber);

          // Upload the file if it's ready
          try {
            tryUploadAndShowSelectableNotification(videoUri, eventName, currentStreamId,
                currentShortId, threadNumber, youtube);
          }
          catch (InterruptedException e) {
            // noop
          }
          // Counted even when the upload was interrupted.
          synchronized (UploadService.this) {
            mFinishedThreadCount++;
          }
        }      // do upload only if we get streamId
        // Every thread started ends here, with or without a streamId; the last one to end stops
        // the service, even while another waited for its streamId before uploading.
        synchronized (UploadService.this) {
          if (++mEndedThreadCount == mStartedThreadCount) {
            // All the upload threads are finished, just stop the service
            stopForeground(true);
            stopSelf();
          }
        }
      }
    });

    // Start upload in background
    synchronized (this) {
      mStartedThreadCount++;
    }
    uploadThread.start();

    // The system does not restart the service with a null intent after killing it. onStartCommand
    // reads the intent without a null check.
    return START_NOT_STICKY;
  }

  /**
   * Tries upload and shows selectable notification. Reties in case of failure.
   */
  final void tryUploadAndShowSelectableNotification(final Uri videoUri, String eventName,
      String streamId, String shortId, final int threadNumber, YouTube youtube)
      throws InterruptedException {
    int attemptCount = 0;
    final long msStart = System.currentTimeMillis();
    while (true) {
      Log.i(TAG, String.format("Uploading [%s] to YouTube", videoUri.toString()));
      final String videoId = tryUpload(videoUri, eventName, streamId, threadNumber, youtube);

      // An "Empty file" result means there is nothing to upload
      if((videoId != null) && (videoId.contains("Empty"))){
        Log.e(TAG, "Empty file. Ignoring upload");
        return;
      }

      if ((videoId == null) || ("401 Unauthorized".equals(videoId))) {
        Log.e(TAG, String.format("Failed to upload %s", videoUri.toString()));
      } else {
        // Succeeded
        Log.i(TAG, String.format("Uploaded video with ID: %s", videoId));
        // The finish request is sent even when polling timed out. It can therefore start up to
        // about 20 minutes after the upload itself succeeded.
        tryShowSelectableNotification(videoId, eventName, streamId, shortId, threadNumber, youtube);
        sendUploadVideoFinishRequest(streamId, shortId, videoId);
        return;
      }

      // Wait for Internet availability
      {
        // msStart is taken once before the loop, so the 30-minute limit covers every Internet wait
        // across all attempts together. Once it has passed, later attempts retry without waiting
        // for a connection.
        while ((System.currentTimeMillis() - msStart) <= MAX_UPLOAD_RETRY_MSEC) {
          if(isInternetAvailable()) {
            break;
          }
          // Show notification about waiting for Internet connection
          ResumableUpload.showWaitingForInternetNotification(eventName, streamId, threadNumber,
              getApplicationContext(),this);
          try {
            // Sleep till Internet is available
            Thread.sleep(INTERNET_REATTEMPT_DELAY_MSEC);
          } catch (InterruptedException ie) {
            Log.e(TAG, "Unable to make upload thread sleep while waiting for Internet");
          }
        }
      }    // wait for Internet availability
      if("401 Unauthorized".equals(videoId)) {
        // Video id shows 401 unauthorized, so probably tokenhas expired.
        // Try fetching token and then reattempt upload
        Log.e(TAG, "User token error!");
        getUserToken();
        if(mCurrentUserToken == null || mCurrentUserToken.isEmpty()) {
          Log.e(TAG, "Unable to get user token! Empty or null");
        }
        else {
          credential.setAccessToken(mCurrentUserToken);
        }
      }    // check videoId is not null

      attemptCount++;
      if (attemptCount > MAX_RETRY) {
        break;
      }

      Log.i(TAG, String.format("Will retry to upload the video ([%d] out of [%d] reattempts)", attemptCount, MAX_RETRY));
      // Waits grow only after the third retry: attempts 1 to 5 sleep 60, 60, 60, 240 and 300 s,
      // 720 s in all. With the break above, tryUpload runs at most 6 times before giving up.
      final int sleepFactor = (attemptCount > 3) ? attemptCount : 1;
      sleepForMillis(sleepFactor * UPLOAD_REATTEMPT_DELAY_SEC * 1000);
    }    // while
    // attemptCount is MAX_RETRY + 1 here, since the loop breaks only after the increment goes past
    // the limit.
    Log.e(TAG, String.format("Giving up on trying to upload %s after %d attempts", videoUri.toString(), attemptCount));
    ResumableUpload.showUploadFailedNotification(eventName, streamId, threadNumber,
        getApplicationContext(),this);
  }

  /**
   * Tries to show selectable notification by polling the status of the video processing status.
   */
  private void tryShowSelectableNotification(final String videoId, final String eventName,
      String streamId, String shortId, final int threadNumber, YouTube youtube) throws InterruptedException {
    final long msStart = System.currentTimeMillis();
    boolean isProcessed = false;

    while (!isProcessed) {
      isProcessed = ResumableUpload.checkIfProcessed(videoId, youtube);
      if (isProcessed) {
        ResumableUpload.showSelectableNotification(videoId,eventName, streamId, threadNumber,
            getApplicationContext(),this);
        return;
      }

      Log.d(TAG, String.format("Video [%s] is not processed yet, will retry after [%d] seconds", videoId, PROCESSING_POLL_INTERVAL_SEC));
      // The timeout is checked only after a failed poll. With a 60 s interval and a 1200 s limit
      // this gives about 21 status checks before giving up without a selectable notification.
      if (timeoutExpired(msStart, PROCESSING_TIMEOUT_SEC)) {
        Log.d(TAG, String.format("Bailing out polling for processing status after [%d] seconds", PROCESSING_TIMEOUT_SEC));
        break;
      }
      sleepForMillis(PROCESSING_POLL_INTERVAL_SEC * 1000);
    }    // while
  }

  /**
   * Tries to upload at most one file.
   *
   * @return videoId that was just uploaded
   */
  private String tryUpload(Uri videoUri, String eventName, String streamId, int threadNumber, YouTube youtube) {
    InputStream is = null;
    String ret = null;
    try {
      ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(videoUri,"r");
      long sharedVideoLength = fd.getStatSize();
      fd.close();
      is = getContentResolver().openInputStream(videoUri);

      // getStatSize gives -1 when the size is unknown. That case, a zero length or no stream all
      // yield the "Empty file" marker instead of an upload.
      if (sharedVideoLength > 0 && is != null) {
        ret = ResumableUpload.upload(youtube,eventName,streamId,is, sharedVideoLength, videoUri, "", threadNumber,getApplicationContext(), this);
      } else {
        ret = "Empty file";
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        try {
          is.close();
        }    // try
        catch (IOException ioe) {
        }    // catch
      }    // if
    }

    return ret;
  }

  public static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 2015;
  int mThreadCount = 0;
  int mFinishedThreadCount = 0;
  /** Upload threads started by onStartCommand, and those that have ended (with or without an upload). */
  int mStartedThreadCount = 0;
  int mEndedThreadCount = 0;

  // Shared by the upload threads and the callbacks on the main thread.
  Map<String, String> mOldNewStreamIdMap = Collections.synchronizedMap(new HashMap<String, String>());
  Map<String, String> mShortIdForStreamId = Collections.synchronizedMap(new HashMap<String, String>());


  /**
   * Clears the token first so that the wait that follows ends only after the callback writes a
   * value. The callback writes "" on failure, so the wait ends on failure too.
   * With no reply at all (the request dropped) the wait gives up after 2 minutes.
   */
  final void getUserToken() {
    mCurrentUserToken = null;
    mTokenLatch = new java.util.concurrent.CountDownLatch(1);
    RequestManager.makeGetRequest(this, RequestManager.GET_USER_ACCESS_TOKEN_REQUEST, RequestManager.GET_USER_ACCESS_TOKEN_RESPONSE, null, getUserTokenCallback);

    // Wait until user token is set
    try { mTokenLatch.await(120, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { }
  }

  private RequestManager.OnRequestFinishCallback getUserTokenCallback =
      new RequestManager.OnRequestFinishCallback() {
        @Override
        public boolean isDestroyed() {
          return isDestroyed;
        }
        @Override
        public void onBindParams(boolean success, Object parsedObject) {
          Log.d(TAG,"Got response!");
          // Process response and update params
          if(success) {
            String token = parsedObject.toString();
            if(token == null) {
              token = "";
            }
            // A null token is stored as "" so that the waiting loop in getUserToken can end.
            mCurrentUserToken = token;
          }
          else {
            mCurrentUserToken = "";
          }
          mTokenLatch.countDown();
        }
      };    // getUserTokenCallback

  /**
   * Send request to start process for video upload for given unique id. This is required so that the
   * server knows that a video upload request has started. This step is required to allow multiple
   * simultaneous uploads of the videos from the server directly
   * @param originalStreamId original id of the video to be uploaded
   * @return stream ID required for further upload operations
   */
  final String sendUploadVideoStartRequest(String originalStreamId)  {
    String streamIdResponse = "";

    if(originalStreamId == null || originalStreamId.isEmpty()) {
      Log.e(TAG,"Unable to send uploadVideoStartRequest for empty streamId");
      return streamIdResponse;
    }
    final long msStartTime = System.currentTimeMillis();
    if (mOldNewStreamIdMap == null) {
      mOldNewStreamIdMap = new HashMap<String, String>();
    }
    // Add map entry for the (previous) streamId, with NULL as the new streamId value
    // This map will help to track which streamid is still pending response from server
    mOldNewStreamIdMap.put(originalStreamId, null);

    Log.d(TAG,"Sending server request for upload video start! streamId: " + originalStreamId);
    final List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
    requestParams.add(new BasicNameValuePair("streamId", originalStreamId));

    RequestManager.makePostRequest(this, RequestManager.UPLOAD_VIDEO_START_REQUEST, RequestManager.UPLOAD_VIDEO_START_RESPONSE, null, requestParams, new RequestManager.OnRequestFinishCallback() {
          @Override
          public boolean isDestroyed() {
            return isDestroyed;
          }
          @Override
          public void onBindParams(boolean success, Object parsedObject) {
            // Process response and update params
            String newStreamId = "";
            if(success) {
              Log.d(TAG,"uploadVideoStartRequest response success!");
              JSONObject response = (JSONObject) parsedObject;
              try {
                String strError = response.getString("error");
                if (strError.equalsIgnoreCase("false")) {
                  JSONObject value = response.getJSONObject("value");
                  newStreamId = value.getString("streamId");
                  if(newStreamId != null && !newStreamId.isEmpty()) {
                    if (mShortIdForStreamId == null) {
                      mShortIdForStreamId = new HashMap<String, String>();
                    }
                    String shortId = value.getString("shortId");
                    // The shortId is stored under the new streamId. The upload thread reads it
                    // back and removes it.
                    mShortIdForStreamId.put(newStreamId, shortId);
                    Log.d(TAG, "All set with streamId for Upload!");
                  }
                  else {
                    Log.e(TAG,"Unable to get streamId! streamId empty in response");
                  }
                }
                else {
                  Log.e(TAG,"Unable to get streamId! error in response true");
                }
              } catch (JSONException e) {
                Log.e(TAG,"Unable to parse uploadVideoStartRequest response!");
              }
            }    // all well with server upload response
            // set streamId reference in map to the new streamId, so that upload can begin upload with the new streamId
            mOldNewStreamIdMap.remove(originalStreamId);
            mOldNewStreamIdMap.put(originalStreamId,newStreamId);
          }
        });

    // A null value marks the request as still pending. The callback or the timeout below always
    // replaces it with a non-null string (the new id or ""), which ends the loop.
    while (mOldNewStreamIdMap.get(originalStreamId) == null) {
      // wait till the new streamId is received
      if (timeoutExpired(msStartTime, 120)) {
        // There is a possibility that the request can take very long time to return. But we also
        // cant wait forever, so wait till a max of 2mins and then reset entry for key with an empty
        // id
        mOldNewStreamIdMap.remove(originalStreamId);
        mOldNewStreamIdMap.put(originalStreamId, "");
        // The entry is now "", so the loop condition re-checks it and exits. The caller gets ""
        // after at most about 120 s.
        continue;
      }

      // sleep for 1 second
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
    }
    // The entry is removed once read, so a later call for the same originalStreamId starts again
    // from a pending null.
    streamIdResponse = mOldNewStreamIdMap.get(originalStreamId);
    mOldNewStreamIdMap.remove(originalStreamId);
    return streamIdResponse;
  }

  private List<NameValuePair> uploadVideoStopRequestResponseList = null;

  private void sendUploadVideoFinishRequest(String streamId, String shortId, String videoId) {
    // Do the network request only if we have valid streamId
    if (streamId == null || streamId.isEmpty() || videoId == null || videoId.isEmpty() ||
        videoId.startsWith("401 ")) {
      return;
    }

    Log.d(TAG, "Sending server request for upload video finished! videoId: " + videoId +
        " streamId: " + streamId);
    final List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
    requestParams.add(new BasicNameValuePair("streamId", streamId));
    requestParams.add(new BasicNameValuePair("videoId", videoId));

    RequestManager.makePostRequest(this, RequestManager.UPLOAD_VIDEO_FINISH_REQUEST, RequestManager.UPLOAD_VIDEO_FINISH_RESPONSE, null, requestParams, new RequestManager.OnRequestFinishCallback() {
          @Override
          public boolean isDestroyed() {
            return isDestroyed;
          }
          @Override
          public void onBindParams(boolean success, Object parsedObject) {
            // Process response and update params
            if (success) {
              Log.d(TAG, "Updated videoId!");
              JSONObject response = (JSONObject) parsedObject;
              try {
                if (response.getString("error").equalsIgnoreCase("false")) {
                  if (shortId != null && !shortId.isEmpty()) {
                    updateResponseFromuploadVideoStopRequestList(streamId, "complete");
                  } else {
                    updateResponseFromuploadVideoStopRequestList(streamId, "complete");
                  }

                } else {
                  updateResponseFromuploadVideoStopRequestList(streamId, "error");
                }
              } catch (JSONException e) {
                Log.e(TAG, "Unable to parse UploadVideoFinishRequest response!");
                updateResponseFromuploadVideoStopRequestList(streamId, "error");
              }
            } else {
              updateResponseFromuploadVideoStopRequestList(streamId, "error");
            }
          }
        });

    if(uploadVideoStopRequestResponseList == null) {
      uploadVideoStopRequestResponseList = new ArrayList<NameValuePair>();
    }
    // The entry has to exist before the wait, because the update method only changes entries that
    // are already in the list.
    uploadVideoStopRequestResponseList.add(new BasicNameValuePair(streamId,""));

    // Wait for the response, at most 300 times 100ms
    int waitCount = 0;
    // An empty value means no answer yet. The callback replaces it with "complete" or "error". The
    // wait is capped at 300 × 100 ms = 30 s, and the result is not returned.
    while (getResponseFromUploadVideoStopRequestList(streamId).isEmpty() && waitCount < 300) {
      waitCount++;

      // sleep for 100ms
      try {
        Thread.sleep(100);
        Log.d(TAG, "Waiting for request response!");
      } catch (InterruptedException e) {
        Log.e(TAG, "Unable to make service thread sleep!");
      }
    }
  }    // sendUploadVideoFinishRequest
  private String getResponseFromUploadVideoStopRequestList(String key) {
    if(uploadVideoStopRequestResponseList == null || uploadVideoStopRequestResponseList.size() == 0) {
      return  "";
    }
    for(int i=0; i < uploadVideoStopRequestResponseList.size(); i++) {
      if(uploadVideoStopRequestResponseList.get(i).getName().equals(key)) {
        return uploadVideoStopRequestResponseList.get(i).getValue();
      }
    }
    return "";
  }    // getResponseFromUploadVideoStopRequestList
  final void updateResponseFromuploadVideoStopRequestList(String key, String response) {
    if(uploadVideoStopRequestResponseList == null || uploadVideoStopRequestResponseList.size() == 0) {
      return;
    }
    for(int i=0; i < uploadVideoStopRequestResponseList.size(); i++) {
      if(uploadVideoStopRequestResponseList.get(i).getName().equals(key)) {
        uploadVideoStopRequestResponseList.set(i,new BasicNameValuePair(key,response));
      }
    }
  }    // updateResponseFromuploadVideoStopRequestList

  String mCurrentUserToken = "";
  java.util.concurrent.CountDownLatch mTokenLatch;
  @Override
  public void onDestroy() {
    // The service is no longer used and is being destroyed
    isDestroyed = true;
    Log.d(TAG, "Service destroyed!");
  }

  @Override
  public IBinder onBind(Intent intent) {
    // We don't provide binding, so return null
    return null;
  }

  public int getForegroundServiceNotificationId() {
    // Counts down from the foreground id as threads finish. With 0 finished this gives 2014, and
    // with 2 finished, 2012.
    return FOREGROUND_SERVICE_NOTIFICATION_ID - mFinishedThreadCount - 1;
  }

  /**
   * Requires an active network and a successful host lookup. Any exception from the lookup gives
   * false.
   */
  public boolean isInternetAvailable() {
    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
    if(activeNetwork == null) {
      return false;
    }
    boolean bIsAvailable = false;
    try {
      bIsAvailable = !InetAddress.getByName(Uri.parse(RequestManager.hostUrl("http://google.com/")).getHost()).equals("");
    }catch (Exception ex) {
      // do nothing
    }
    return bIsAvailable;
  }

  public int getThreadCount() {
    return mThreadCount;
  }
}    // UploadService
