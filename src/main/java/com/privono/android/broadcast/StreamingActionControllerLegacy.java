/*
 * Drives one camera broadcast. The constructor probes or reloads the preview settings, prepare
 * wires the surface holder and the UI handler, and the surface callbacks open, release or reopen
 * the camera. asyncStart and asyncStop both launch this object's run on a worker thread, and run
 * calls start or stop depending on the publishing flag. start parses the RTMP URL and creates the
 * muxer and the codecs; the codec callbacks then feed timestamped frames into the muxer and report
 * byte counts at most once a second. waitThread joins the previous worker, so a new start or stop
 * can be launched.
 */
package com.privono.android.broadcast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.signals.BroadCastSignals;
import com.privono.android.util.AppLibrary;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Legacy broadcast controller: opens the camera, encodes audio and video and
 * publishes them over RTMP.
 */
public class StreamingActionControllerLegacy extends StreamingActionController{
	
	/**
	 * Filter built from the camera parameters in setCameraConfiguration; while it is null,
	 * getFilter returns null and setNewFilter throws.
	 */
	private FilterManager mFilter;
	/**
	 * Copy of the manager passed to the last setNewFilter call, used to skip color or flash
	 * settings that have not changed.
	 */
	private FilterManager mTempFilter;
	
	/**
	 * On the first run, when the preferences hold no video size, the camera is opened briefly so
	 * the settings can pick sizes the camera supports. The size, frame rate and aspect ratio are
	 * then stored together; later runs read them back instead.
	 */
	public StreamingActionControllerLegacy(Activity context, PreviewLayout layout, TextView textView, SurfaceView preview) {

		// save all the required objects to local fields
		this.mContext = context;
		
		// initialize
		publishing = false;
		this.layout = layout;
		this.textMessage = textView;
		this.preview = preview;

		AppLibrary.log_i("Camera", "StreamingActionController Starting Camera");
        
		BroadCastSettings.initialize(context);
		this.preferences = context.getSharedPreferences("broadcast_setting_object", Context.MODE_PRIVATE);
		this.editor = preferences.edit();
		// initialize settings
		mSettings = BroadCastSettings.MEDIUM_QUALITY;
		
		if (!preferences.contains("mSettingsVideoSize")){
	        
			Camera probeCamera = null;
			AppLibrary.log_i("Camera", "Camera opening....");      
			try {
				// open camera
				probeCamera = Camera.open(mSettings.getCameraId());
			} catch (Exception e){
				AppLibrary.log_i("Camera", "Failed to open Camera");
				e.printStackTrace();
			}
			// If the probe camera failed to open, nothing is written, so the next construction
			// probes again.
			if (probeCamera != null){
				// get the actual parameters allowed by the camera
				mSettings.resetPreviewSizes(probeCamera.getParameters());
		    
				probeCamera.stopPreview();
				probeCamera.release();
				stored = true;
				mCameraPreviewSize = mSettings.getVideoSize(); 
				mCameraPreviewFrameRate = mSettings.getVideoFrameRate();
				mCameraPreviewAspectRatio = mSettings.getAspectRatio();
				editor.putString("mSettingsVideoSize", mCameraPreviewSize);
				editor.putInt("mSettingsFrameRate", mCameraPreviewFrameRate);
				// The ratio is stored as a string because the preferences hold no doubles; it is
				// parsed back with Double.parseDouble in the else branch.
				editor.putString("mSettingsAspectRatio", Double.toString(mCameraPreviewAspectRatio));
				editor.commit();
			}
		} else {
			mCameraPreviewSize = preferences.getString("mSettingsVideoSize", null);
			mCameraPreviewFrameRate = preferences.getInt("mSettingsFrameRate", 0);  
			mCameraPreviewAspectRatio = Double.parseDouble(preferences.getString("mSettingsAspectRatio", null));
		}	
		// Whichever branch ran, the aspect ratio ends up as the layout's tag, boxed as a Double.
		this.layout.setTag(mCameraPreviewAspectRatio);
	}

	// sends the current status of the stream to the UI handler
	private void setState(String buttonText, String message, boolean buttonEnabled, boolean screen) {
		Message msg = new Message();
		Bundle data = new Bundle();
		if (!buttonText.isEmpty())
			data.putString("ButtonText", buttonText);

		if (!message.isEmpty())
			data.putString("Message", message);

		data.putBoolean("ButtonEnabled", buttonEnabled);
		data.putBoolean("Screen", screen);

		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Start publishing.
	 */
	private void start() {
		// Set before anything can fail, so the catch blocks' call to stop sees publishing as true
		// and tears down whatever was already created.
		publishing = true;

		try {
			int frameRate = mCameraPreviewFrameRate;
			int videoBitRate = mSettings.videoBitRate;
			String url = rtmpUrl;

			int audioSampleRate = mSettings.audioSamplingRate;
			// the audio bit rate setting is in kilobits
			int audioBitRate = mSettings.audioBitRate * 1024;
			int port = 1935;
			String host, app, playpath;

			// trim the "rtmp://" from the beginning of the url.
			int index = 0;
			if (url.startsWith("rtmp://")) {
				index = 7;
				url = url.substring(index);
			}

			// parse host[:port]/app/playpath
			int colon = url.indexOf(':');
			int slash1 = url.indexOf('/');
			int slash2 = url.indexOf('/', slash1 + 1);
			// A host and an app are both required; "h/app" alone has no second slash and is
			// rejected.
			if (slash1 == -1) {
				AppLibrary.log_e("StreamingActionControllerLegacy", "Bad Url");
				throw new Exception("Bad URL");
			} else if (slash2 == -1) {
				AppLibrary.log_e("StreamingActionControllerLegacy", "Bad Url");
				throw new Exception("Bad URL");
			}

			// A colon after the first slash belongs to the path and is ignored. A non-numeric port
			// throws NumberFormatException, which the generic catch reports as "Publish error:
			// ...".
			if (colon != -1 && colon < slash1) {
				host = url.substring(0, colon);
				port = Integer.parseInt(url.substring(colon + 1, slash1));
			} else {
				host = url.substring(0, slash1);
				// default port for rtmp
				port = 1935;
			}

			app = url.substring(slash1 + 1, slash2);
			playpath = url.substring(slash2 + 1);

			AppLibrary.log_d(TAG, "host='" + host + "'; port=" + port + "; app='" + app + "'; playpath='" + playpath + "'");

			// initialize counter
			audioBytes = 0;
			videoBytes = 0;
			// Resetting the time here means the first byte report comes at least one second after
			// start.
			lastByteUpdateTime = System.currentTimeMillis();

			// initialize helper
			timeSync = new AvSyncTimestamper(this);

			// create rtmp muxer, connect it, register callbacks and start it
			rtmp = new RtmpMuxer(host, port, app, playpath);
			// The muxer is connected and started before the codecs exist, because their frame
			// callbacks write straight into rtmp.
			rtmp.connect();
			rtmp.setListener(this);
			rtmp.start();

			
			// create video codec
			if (camera != null){
			    // previewSize holds the size set in setCameraConfiguration, so the encoder matches
			    // the preview.
			    mVideoCodec = new IVideoCodec(camera, previewSize.width, previewSize.height, frameRate, videoBitRate);
				mVideoCodec.setListener(this);
				mVideoCodec.setSurface(holder.getSurface());
				mVideoCodec.prepare();
				mVideoCodec.start();
			}
			// create audio codec
			boolean headsetOn = false;
			// If the audio service lookup or cast throws, the codec is built as if no headset were
			// plugged in.
			try {
				headsetOn = ((AudioManager) ((NewBroadCastPage) this.mContext).getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
			} catch (Exception e) {
				e.printStackTrace();
				headsetOn = false;
			}
			audioCodec = new IAudioCodec(2, audioSampleRate, audioBitRate, headsetOn);

			audioCodec.setListener(this);
			audioCodec.prepare();
			audioCodec.start();

			// update status message
			setState("Stop", "live", true, true);
		} catch (UnknownHostException e) {
			stop("Unknown host");
		} catch (IOException e) {
			stop("Publish IO error");
		} catch (Exception e) {
			e.printStackTrace();
			stop("Publish error: " + e.getMessage());
		}
	}

	@Override
	public void startCamera() {
		// Does nothing if a camera is already open. If opening fails, it leaves the screen and
		// shows a toast instead of configuring.
		if (camera == null) {
			AppLibrary.log_i(TAG, "effective sizes: "+layout.getMeasuredHeight());
			AppLibrary.log_i(TAG, "effective sizes: "+layout.findViewById(R.id.previewLayout).getMeasuredHeight());
			
			newOpenCamera();
			
			if (camera == null) {
				// notify user
				mContext.onBackPressed();
				Toast.makeText(mContext, "Sorry, unable to open camera. Please press back and try again",
						Toast.LENGTH_SHORT).show();
			} else {
				setCameraConfiguration();
				camera.startPreview();
			}
		}
	}

	// opens the camera through the camera handler thread
	private void newOpenCamera(){
		// The handler thread is created once and reused. Its monitor is held for the whole of
		// openCameraAndWait.
		if (mThread == null){
			mThread = new CameraHandlerThread(this);
		}

		synchronized (mThread) {
			mThread.openCameraAndWait();
		}
	} 

	/**
	 * Opens the camera directly on the calling thread; on failure the exception is printed and
	 * camera stays null.
	 */
	final void oldOpenCamera(){
		int cameraId = mSettings.getCameraId();
		AppLibrary.log_d(TAG, String.format("Start camera #%d", cameraId));
		try{
			camera = Camera.open(cameraId);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Example: supported modes ["off"] give false, and ["off","torch"] give true. A null current
	 * flash mode also gives false.
	 */
	private boolean hasFlash(){
		if (camera == null){
			return false;
		}

		Camera.Parameters cam_params = camera.getParameters();

		if (cam_params.getFlashMode() == null){
			return false;
		}
		
		List <String>supportedFlashModes = cam_params.getSupportedFlashModes();
		if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
			return false;
		}
		
		return true;
		
	}

	// set the correct camera settings if it is opened 
	private void setCameraConfiguration(){
		if (camera != null){
			// Calculate orientation dependency

			Camera.CameraInfo info = new Camera.CameraInfo();
			Display display = mContext.getWindowManager().getDefaultDisplay();
			displayRotation = display.getRotation();
			Camera.getCameraInfo(mSettings.getCameraId(), info);

			int degrees = 0;
			switch (display.getRotation()) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			}

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				displayOrientation = (info.orientation + degrees) % 360;
				displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
			} else {  // back-facing
				displayOrientation = (info.orientation - degrees + 360) % 360;
			}

			// set camera parameters
			try {
				Camera.Parameters params = camera.getParameters();

				camera.setDisplayOrientation(displayOrientation);
				// If this throws IOException, the outer catch skips all the remaining setup,
				// including the preview-started event.
				camera.setPreviewDisplay(holder);
				//default sizes received
				AppLibrary.log_e(TAG, "Result " + displayOrientation);
				previewSize = params.getPreviewSize();
				AppLibrary.log_e(TAG, String.format("Default size %dx%d", previewSize.width, previewSize.height));
				
				try{
					// A stored value "1280x720" gives width 1280 and height 720. A missing or
					// malformed value lands in the catch and keeps the camera's default size. A
					// zero dimension is skipped.
					String[] sizes = mCameraPreviewSize.split("x");
					AppLibrary.log_d(TAG, String.format("Setting preview size %sx%s", sizes[0], sizes[1]));
	                
					int width = Integer.parseInt(sizes[0]);
					int height = Integer.parseInt(sizes[1]);
					AppLibrary.log_d(TAG, "sizes: "+width+" : "+height);
					if (width != 0 && height != 0){
						params.setPreviewSize(width, height);
						// The shared previewSize object is updated to match, so start later builds
						// the encoder at this size.
						previewSize.width = width;
						previewSize.height = height;
						camera.setParameters(params);
					}
				}catch (Exception e){
				    e.printStackTrace();
					AppLibrary.log_e(TAG, "Could not set size from preferences");
				}
				
				try{
		            // The parameters are read again before each step, so each step starts from
		            // what the camera accepted, and a failure in one step does not undo earlier
		            // ones.
		            params = camera.getParameters();

					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					// If this block throws before this line, mFilter keeps its previous value.
					mFilter = FilterManager.getInstance(params);
					camera.setParameters(params);
				}catch (Exception e){
					AppLibrary.log_e(TAG, "Failed to set focus mode");
					// ignore this one
				}
		      	   	
				try{
					params = camera.getParameters();
					// flash effects are only offered if the device has a flash
                    NewBroadCastPage.flashmode = hasFlash();

					if(NewBroadCastPage.flashmode)
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);  

					camera.setParameters(params);
				}catch (Exception e){
					AppLibrary.log_e(TAG, "Failed to set flash mode");
				}
				
				// color effects are only offered if the camera reports one
				NewBroadCastPage.colorfilters = params.getColorEffect() != null;
				AppLibrary.log_e(TAG, "Colorfilter: "+NewBroadCastPage.colorfilters);
				AppLibrary.log_e("Result in CameraConfig:", String.valueOf(displayOrientation));
				// Orientations 90 and 270 shift the layout left by half of
				// PreviewLayout.WidthDiff; 0 and 180 shift it up by half of HeightDiff. This
				// splits the overflow evenly between both sides.
				if(displayOrientation==90){
					layout.setX(-(PreviewLayout.WidthDiff/2));
					layout.setY(0);
				}
				if(displayOrientation==270){
					layout.setX(-(PreviewLayout.WidthDiff/2));
					layout.setY(0);
				}
				if(displayOrientation==0){
					layout.setX(0);
					layout.setY(-(PreviewLayout.HeightDiff/2));
				}
				if(displayOrientation==180){
					layout.setX(0);
					layout.setY(-(PreviewLayout.HeightDiff/2));
				}
				// raise event : preview Started
				ILiveApp.getEventBus().post(new BroadCastSignals.CameraPreviewStartedSignal());
			}catch (IOException e){
                AppLibrary.log_e(TAG, "Error setting camera preview: " + e.getMessage());
            }
		}
	}

	// stops the codecs and the muxer
	private void stop(String msg) {
		// A no-op when not publishing, so a second call does nothing.
		if (publishing) {
			// Clears any deferred thumbnail request, so it does not fire on the next start.
			callCaptureImage=false;
			if(upload!=null&uploadThread!=null)
			{
				// The interrupted upload thread aborts the upload and sends no thumbnail request.
				uploadThread.interrupt();
				uploadThread=null;
			}
			// The codecs are stopped before the muxer they write into.
			publishing = false;

			if (mVideoCodec != null) {
				mVideoCodec.stop();
				mVideoCodec = null;
			}

			if (audioCodec != null) {
				audioCodec.stop();
				audioCodec = null;
			}

			if (rtmp != null) {
				rtmp.stop();
				rtmp = null;
			}

			// Screen=false makes the handler clear keep-screen-on.
			setState("Publish", msg, true, false);
		}
	}

	@Override
	public void stopCamera() {
		// The camera is released and nulled so that startCamera opens a fresh one.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	
	// report the current audio / video bytes at most once a second
	private void updateBytes() {
		// Example: with a last update at 10000 ms, a frame at 10999 sends nothing, while one at
		// 11000 sends a message and moves the mark to 11000. This runs on the codec callback
		// threads.
		long currentTime = System.currentTimeMillis();

		if (currentTime >= lastByteUpdateTime + 1000) {
			lastByteUpdateTime = currentTime;

			Message msg = new Message();
			Bundle data = new Bundle();

			data.putBoolean("Bytes", true);

			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	// waits for the start/stop thread to finish
	final void waitThread() {
		// An interrupted join is swallowed, so the caller goes on even if the worker is still
		// alive. The thread field is not cleared here; destroyThread does that.
		if (thread != null) {
			try {
				AppLibrary.log_d(TAG, "Waiting thread");
				// wait active thread to terminate
				thread.join();

				AppLibrary.log_d(TAG, "Thread exited");
			} catch (InterruptedException e) {
			}
		}
	}

	// starts publishing on a new thread
	final void asyncStart() {
		// Refuses while a worker is alive, which is why callers run waitThread first.
		if (thread != null && thread.isAlive()) {
			AppLibrary.log_e(TAG, "Busy");
		} else {
			if (!publishing) {
				// The button is disabled until start posts the enabled "Stop" state.
				setState("Stop", "live", false, true);

				if (camera != null) {
					Camera.Parameters params = camera.getParameters();
					params.setRecordingHint(true);
					camera.setParameters(params);
				}

				// Create a thread to start RTMP
				thread = new Thread(this);
				// A capture deferred earlier because the camera was closed is issued here, before
				// the worker starts.
				if(callCaptureImage)
				{
					CaptureImage(((NewBroadCastPage)mContext).getStreamKey());
				}
				// run thread
				thread.start();
			}else{
				AppLibrary.log_i(TAG, "Something went wrong");
			}
		}
	}

	// stops publishing on a new thread
	private void asyncStop(String msg) {
		if (thread != null && thread.isAlive()) {
			AppLibrary.log_e(TAG, "Busy");
		} else {
			if (publishing) {
				// An empty message is shown as "live".
				setState("Publish", msg.isEmpty() ? "live" : msg, false, false);

				// run thread
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	@Override
	public void asyncStopRtmpPublishing() {

	}
	

	@Override
	public void onAudioError(String msg) {
		AppLibrary.log_e(TAG, msg);

		// raise stop
		asyncStop(msg);
	}

	@Override
	public void onAudioFrame(byte[] buffer, long timeStamp) {
		// Audio has no reordering, so pts and dts are the same adjusted time.
		long pts = timeSync.adjustAudioTime(timeStamp);

		RtmpMuxer.Frame frame = new RtmpMuxer.Frame();
		frame.type = RtmpMuxer.FrameType.AUDIO;
		frame.buffer = buffer;
		frame.pts = pts;
		frame.dts = pts;

		audioBytes += buffer.length;
		updateBytes();
		rtmp.writeFrame(frame);
	}

	@Override
	public void onAudioHeader(byte[] data, int offset, int size, int flags) {
		rtmp.writeAudioHeader(data, offset, size, flags);
	}

	@Override
	public void onRtmpDecreaseBitrate(float factor) {

	}

	@Override
	public void stopRTMPStreaming(boolean stopped) {

	}

	@Override
	public void onRtmpIncreaseBitrate() {

	}

	@Override
	public void onRtmpError(String message) {
		AppLibrary.log_e(TAG, message);
		asyncStop(message);
	}

	@Override
	public void onVideoError(String msg) {
		AppLibrary.log_e(TAG, msg);
		// raise stop
		asyncStop(msg);
	}

	@Override
	public void onVideoNal(byte[] buffer, long pts, long dts) {
		long presentationTime = timeSync.adjustVideoTime(dts);

		RtmpMuxer.Frame frame = new RtmpMuxer.Frame();
		frame.type = RtmpMuxer.FrameType.VIDEO;
		frame.buffer = buffer;
		// Keeps the codec's pts-dts gap on top of the adjusted dts. Example: pts 1066, dts 1000
		// and an adjusted time of 500 give pts 566 and dts 500.
		frame.pts = pts - dts + presentationTime;
		frame.dts = presentationTime;

		videoBytes += buffer.length;
		updateBytes();
		rtmp.writeFrame(frame);
	}


	//
	// Implement Runnable.
	//

	@Override
	public void run() {
		// The flag's value when the worker runs decides the action; asyncStart launches only when
		// it is false, and asyncStop only when it is true.
		if (publishing) {
			stop("");
		} else {
			start();
		}
	}

	//
	// Implement SurfaceHolder.Callback interface.
	//

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// While publishing, both branches stop the stream and release the camera without reopening
		// it. Otherwise the camera is reopened, and unless this is the first time or the broadcast
		// was stopped, publishing restarts after one second.
		AppLibrary.log_d(TAG, String.format("Surface changed width=%d, height=%d",
				width, height));
		if (publishing && !NewBroadCastPage.isBroadcastStarted) {
			// The first wait lets asyncStop launch, since it does nothing while a worker is alive;
			// the second lets the stop finish before the camera is released.
			waitThread();
			asyncStop("");
			waitThread();
			stopCamera();
			AppLibrary.log_d("Publishing Tag", "If is called in Surface Changed");
			AppLibrary.log_d("First Time", "Value in IF surface changed, Swiped Up false:-> "+NewBroadCastPage.firsttime);
		}else if(publishing && NewBroadCastPage.isBroadcastStarted)
		{
			waitThread();
			asyncStop("");
			waitThread();
			stopCamera();
			AppLibrary.log_d("Publishing Tag", "If is called in Surface Changed");
			AppLibrary.log_d("First Time", "Value in IF surface changed, Swiped Up True:-> "+NewBroadCastPage.firsttime);
		}
		else{
			waitThread();
			stopCamera();
			startCamera();
			if (!NewBroadCastPage.firsttime && !NewBroadCastPage.isBroadcastStopped) {
				Handler h = new Handler();
				h.postDelayed(new StreamingActionControllerLegacy$1(this), 1000);
				AppLibrary.log_d("Publishing Tag", "Async Task Surface Changed");
			}		
			AppLibrary.log_d("Publishing Tag", "Else is called in Surface Changed");
			AppLibrary.log_d("First Time", "Value in ELSE surface changed:-> "+NewBroadCastPage.firsttime);
		}
		// firsttime stays set while the broadcast is stopped.
		if(!NewBroadCastPage.isBroadcastStopped)
			NewBroadCastPage.firsttime = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AppLibrary.log_d(TAG, "Surface created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Uses the same wait, stop, wait order as surfaceChanged, so the stream has stopped before
		// the camera is released.
		AppLibrary.log_d(TAG, "Surface destroyed");
		// ensure thread is finished
		waitThread();
		// safe stop
		asyncStop("");

		waitThread();
		stopCamera();
	}


	@Override
	public void setStreamKey(String streamKey, String format){
		// Ignored while publishing. The format picks both the quality settings and the server app.
		if (!publishing){
			mSettings = BroadCastSettings.getInstance(BroadCastSettings.qualityFromFormat(format));//Initialize Settings here
			
			mCameraPreviewSize.split("x");
			// the stream format selects the live application on the server
			String host = "media.example";
			String appPrefix = "/live";
			rtmpUrl = "rtmp://"+host+appPrefix+format+"/"+streamKey;
		}
	}
	
	@Override
	public void restartController(BroadCastSignals.RestartBroadCastSignal signal){
		
		// The restart happens only if the quality changes or the camera is swapped.
		String quality = signal.getQuality();
		boolean swapCamera = signal.isChangeCamera();
		
		// restart the camera and the preview with the new settings
		if (quality != null || swapCamera){
			boolean wasPublishing = false;		
				
			AppLibrary.log_i(TAG, "restarting...");

			if (publishing){
				waitThread();
				asyncStop("restarting.");
				AppLibrary.log_d(TAG, "streaming stopped");
				wasPublishing = true;
			}
			AppLibrary.log_d(TAG, "stopping camera");
			// Waits for the stop just launched, so the camera is not released under a running
			// worker.
			waitThread();
			stopCamera();
			AppLibrary.log_d(TAG, "loading new settings");
			if (quality != null){
			mSettings = BroadCastSettings.getInstance(quality);
			}
			if (swapCamera){
				// toggle the camera setting
			    mSettings.swapCamera(true);    
			}
			if (signal.getStreamFormat() != null && signal.getStreamKey() != null){
			    setStreamKey(signal.getStreamKey(), signal.getStreamFormat());
			}
			AppLibrary.log_d(TAG, "recreating new preview and all");
			// prepare registers the surface callback again and replaces the UI handler.
			prepare();
			AppLibrary.log_d(TAG, "restarting camera with settings");
			startCamera();
			AppLibrary.log_d(TAG, "restart done, now start broadcasting");
			// If the stream was live, publishing restarts after 1.2 s. The 3 s fallback below is
			// scheduled either way and starts publishing only if it is still off then.
			if (wasPublishing){
				Handler h = new Handler();
				h.postDelayed(new StreamingActionControllerLegacy$3(this), 1200);
			}
			// repeat 3 seconds later to ensure it started, if user haven't already started on his own
			Handler fallbackHandler = new Handler();
			fallbackHandler.postDelayed(new StreamingActionControllerLegacy$4(this), 3000);
			
		}
		
	}
	
	
	
	@Override
	public void resumeView() {
	}
	
	@Override
	public void pauseView() {
		
	}

	@Override
	public void continueWithoutPopups() {

	}
	
	@Override
	public void BitrateIncreaseForUploadMode() {

	}

	@Override
	public String getRecordingDirectory() {
		return "";
	}

	@Override
	public Thread isThreadWorking() {
		// Returns the last worker, which may already have finished.
		return thread;
	}
	
	@Override
	public void destroyThread(){
		// After this, waitThread has nothing to join.
		thread = null;
	}

	@Override
	public boolean isRecorderRunning() {
		return false;
	}

	@Override
	public void startRecording() {
		
	}

	@Override
	public boolean isPublishing() {
		
		return publishing;
	}

	// start or stop the broadcast
	@Override
	public void actionPublish() {
		// Each branch waits for the previous worker first, because the async calls do nothing
		// while one is alive.
		if (publishing){
			waitThread();
			asyncStop("stopped");
		}else{
			waitThread();
			asyncStart();
		}
	}


	// captures the next preview frame as a thumbnail, or defers it until the camera is open
	@Override
	public void CaptureImage(String screenshotName) {

		// With no camera, the request is only remembered, and asyncStart issues it later.
		if(camera == null)
			callCaptureImage = true;
		else{

			callCaptureImage = false;

			String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			Time now = new Time(Time.getCurrentTimezone());
			now.setToNow();
			// The time fields are not zero-padded; 9:05:07 gives "957".
			String fileName = (date + "_" +now.hour + now.minute + now.second
					+ ".jpg");

			File folder = new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), "/StreamCaptures/");
			folder.mkdirs();

			file = new File(folder, fileName);

			// The one-shot callback writes the next preview frame to this file and uploads it
			// under screenshotName.
			camera.setOneShotPreviewCallback(new StreamingActionControllerLegacy$5(this, screenshotName));
		}
	}
	
	
	@Override
	public void prepare() {
		AppLibrary.log_i(TAG, "This is called: "+displayRotation);
		// Runs before anything that posts status, because the handler used by setState and
		// updateBytes is created here.
		width = mContext.getWindowManager().getDefaultDisplay().getWidth();


		height = mContext.getWindowManager().getDefaultDisplay().getHeight();

		mCameraPreviewSize.split("x");

		textMessage.setTextColor(Color.parseColor("#FF0000"));
		holder = preview.getHolder();
		holder.addCallback(this);

		// A no-argument Handler binds to the looper of the thread calling prepare.
		handler = new StreamingActionControllerLegacy$2(this);
	}

	
	@Override
	public void destroy() {
		// Releases the camera and clears the shared settings, the filter singletons and all view
		// and activity references.
		stopCamera();
		BroadCastSettings.destroy();
		FilterManager.destroy();
		mSettings = null;
		layout = null;
		preview = null;
		textMessage = null;
		mContext = null;
		mFilter = null;
		mTempFilter = null;
	}

	// returns a copy of the current camera filter
	@Override
	public FilterManager getFilter() {
		
		AppLibrary.log_i(TAG, "get filter call");
		if (mFilter!=null){
			// Returns a copy, so callers cannot change mFilter; it returns null before the camera
			// is configured.
			return FilterManager.getInstance(mFilter);
		}else{
			AppLibrary.log_i(TAG, "filters null");
		}
		return mFilter;
	}

	@Override
	public void setNewFilter(FilterManager manager) {
		// Color and flash are applied only when the device supports them. After the first call,
		// they are applied only when they differ from the previous call's values. A failed
		// setParameters is ignored, mFilter itself is never updated, and mTempFilter is recorded
		// even without a camera.
		if (mFilter == null) throw new IllegalStateException("Filters are not initialized yet.");
		if (manager == null) throw new NullPointerException("manager cannot be null.");
		AppLibrary.log_i(TAG, "setting new filter");
		if (camera != null && camera.getParameters() != null){
			Camera.Parameters params = camera.getParameters();
			if (NewBroadCastPage.colorfilters && manager.getColorEffect() != null){
				// only apply the color effect if it changed
				if (mTempFilter == null){
	                params.setColorEffect(manager.getColorEffect());
	                AppLibrary.log_i(TAG, "color effect done "+mFilter.getColorEffect() + ":" +manager.getColorEffect());
				}else {
				    if (!mTempFilter.getColorEffect().equals(manager.getColorEffect())){
				    	params.setColorEffect(manager.getColorEffect());
	                    AppLibrary.log_i(TAG, "color effect done "+mFilter.getColorEffect() + ":" +manager.getColorEffect());
				    }
				}
			}
			if (NewBroadCastPage.flashmode && manager.getFlashMode() != null){
				if (mTempFilter == null){
					params.setFlashMode(manager.getFlashMode());
	                AppLibrary.log_i(TAG, "Flash mode done "+mFilter.getFlashMode() + ":" +manager.getFlashMode());
				}else {
					if (!mTempFilter.getFlashMode().equals(manager.getFlashMode())){
					    params.setFlashMode(manager.getFlashMode());
	                    AppLibrary.log_i(TAG, "Flash mode done "+mFilter.getFlashMode() + ":" +manager.getFlashMode());
					}
				}
			}
			try{
			    camera.setParameters(params);
			}catch (Exception e){

			}
		}
		mTempFilter = FilterManager.getInstance(manager);
	}

	///////////////////////////////////////////////////////////////////////////////

	protected static final String TAG = "StreamingActionControllerLegacy";
	
	private AvSyncTimestamper timeSync;
	/**
	 * Set when CaptureImage runs without a camera; cleared by a real capture or by stop.
	 */
	private boolean callCaptureImage = false;
	/**
	 * Display size in pixels, read in prepare.
	 */
	private int width;
	private int height;
	
	/**
	 * Package-private so the handler and the preview callback can reach the activity.
	 */
	Activity mContext;
	private SurfaceView preview;
	private CameraHandlerThread mThread = null;
	/**
	 * The upload and its waiting thread are set by the preview callback. stop interrupts the
	 * thread, which then aborts the upload and sends no thumbnail request.
	 */
	Upload upload;
	Thread uploadThread;

	/**
	 * Logs whether the server accepted the thumbnail.
	 */
	private RequestManager.OnRequestFinishCallback thumbnailUploadCallback = new StreamingActionControllerLegacy$6(this);

	// tells the server where the uploaded thumbnail of the stream is
	public void thumbnailUploadRequest(String screenshotName) {
		// Sent only once the broadcast has started. The image path matches the key the preview
		// callback uploaded to, and it is sent together with the stream id.
		if(NewBroadCastPage.isBroadcastStarted)
		{
			String imagePathString = "event/mobile/"+screenshotName+".jpg";
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("imagePath", imagePathString));
			parameters.add(new BasicNameValuePair("streamId", ((NewBroadCastPage) mContext).getStreamId()));
			AppLibrary.log_d(TAG, "image path is:- "+imagePathString);
			AppLibrary.log_d(TAG, "stream Id is:- "+((NewBroadCastPage) mContext).getStreamId());

			RequestManager.makePostRequest(mContext, RequestManager.THUMBNAIL_UPLOAD_REQUEST, RequestManager.THUMBNAIL_UPLOAD_RESPONSE, null, parameters,thumbnailUploadCallback);
		}
	}

}
