/*
 * Runs the broadcast screen. It takes the event and the chosen session from the launching intent,
 * builds a streaming controller over the camera preview, and moves the broadcast through a state
 * machine driven by button taps, event-bus signals and server replies. setState is the hub: each
 * state updates the views and most start a request (stream status, broadcast status, a transition
 * to testing, live or complete, or a quality bind), whose callback calls setState again with the
 * next state. One Handler holds all timed work: 2000 ms status polls, the 2500 ms back-press
 * window and 1000 ms setState retries while a bind is pending. The flags animateRunning,
 * showingButtons and filtersOpen keep the filter panel, drawer and button slides from overlapping.
 */
package com.privono.android.broadcast;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.apihandling.GenericResponse;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.apihandling.RequestManager.OnRequestFinishCallback;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;
import com.privono.android.signals.BroadCastSignals.BaseSignal;
import com.privono.android.signals.BroadCastSignals.CameraPreviewStartedSignal;
import com.privono.android.signals.BroadCastSignals.FilterChangeSignal;
import com.privono.android.signals.BroadCastSignals.NewBroadCastStatus;
import com.privono.android.signals.BroadCastSignals.RestartBroadCastSignal;
import com.privono.android.signals.BroadCastSignals.SessionAccessSignal;
import com.privono.android.signals.BroadCastSignals.SpeedTestResults;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.BaseActivity;
import com.privono.android.util.SystemUIHide;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "InlinedApi" })
public class BroadCastPage extends BaseActivity{

	// Log tag passed to every AppLibrary log call in this class, errorLog included.
	private static final String TAG = "BroadCastPage";
	
	private boolean HARD_CODE_FUNCTIONALITY_OR_LOG = true;
	
	// Event read from the "event_details" extra. It holds the sessions, the stream keys by format,
	// the source type and the present stream id that every status, transition and bind request
	// sends.
	EventDetails eventDetails;

	// Session whose stream and format feed the controller and each request. A SessionAccessSignal
	// can replace it, and speed test results overwrite its format.
	Session selectedSession;

	// True while a drawer or filter panel slide runs. openFilters and closeFilters do nothing
	// while it is set, so taps during a 200 ms slide are dropped.
	boolean animateRunning = false;

	// Screen height in pixels from the default display. It is used to size the session drawer and
	// to place it off screen.
	private int height;

	// Whether the control panel and side options are on screen. animateButtons slides them the
	// other way and flips this flag.
	private boolean showingButtons = true;
	
	// Camera and publish controller built in setUpBroadCast. onDestroy sets it to null, so late
	// callbacks must check it before use.
	private StreamingActionController mController;

	// Set in onDestroy. The immersive-mode listener reads it, and
	// GenericResponseCallback.isDestroyed reports it.
	boolean destroyed = false;

	// Set true by a swipe down and false by a swipe up.
	boolean pauseStreaming = false;

	// True from the start of a quality bind until either bind callback runs. While it is set,
	// setState defers every state change in 1000 ms steps.
	boolean waitApiRunning = false;

	// Set when the camera preview has started and the filters fragment has been added. Cleared in
	// onDestroy.
	private boolean filtersLoaded = false;

	// True while the filter panel is shown. A back press then closes the panel instead of leaving
	// the page, unless a broadcast is publishing.
	private boolean filtersOpen = false;

	// Set once any SpeedTestResults signal arrives. After that, a "disabled" stream reply rebinds
	// the current format and restarts the controller instead of only resetting the state.
	private boolean speedTestDone = false;

	// Filter object taken from the controller. It is passed to the filters fragment, rotated by
	// the flash button and posted inside FilterChangeSignal.
	private FilterManager mFilter;

	// Armed for 2500 ms by a first back press during a publishing, starting or live broadcast. A
	// second press inside that window stops the broadcast and leaves.
	boolean stopEveryThingAndGoBack = false;

	public BroadCastPage() {
		super();
		// Registration for in-app signals is requested at construction, before any lifecycle
		// callback runs.
		super.registerForInAppSignals(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_page);

		// The page cannot work without an EventDetails object, so it closes at once when the
		// intent is missing, lacks the extra, or carries another type under that key.
		if(getIntent() == null || 
				getIntent().getSerializableExtra("event_details") == null ||
				!(getIntent().getSerializableExtra("event_details") instanceof EventDetails)){
			finish();
			return;
		}
		
		eventDetails = (EventDetails)getIntent().getSerializableExtra("event_details");
		selectedSession = (Session) getIntent().getSerializableExtra("session_selected");
		// The present stream id starts as the chosen session's stream. Every status, transition
		// and bind request reads it from eventDetails.
		eventDetails.setPresentStreamId(selectedSession.getStream());
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// Only the height is kept. For example, a 1920 px tall screen gives a drawer 1920/2 +
		// 1920/10 = 960 + 192 = 1152 px high and 1920 px wide.
		height = size.y;

		// setUpBroadCast must run first: it creates mController and mFilter, which the flash,
		// camera and filter listeners and onEvent rely on.
		setUpBroadCast();
		
		setUpDrawer();
		
		setUpListeners();

		fullScreenModeOn();

		// Runs last so the page opens in its setup look: setup title, slide-down hint, and the
		// start button and bottom bar hidden.
		screenLaunchViewSetup();
		
		
		AppLibrary.log_i(TAG, "time diff:"+selectedSession.getTimeDiff());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Immersive mode is applied again on every resume, so returning to the page hides the
		// system bars.
		SystemUIHide.turnImmersiveMode(BroadCastPage.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Last state accepted by setState. Back press, the confirm dialog and the "testing" reply
	// branch on it. It changes only when no bind is pending.
	BroadCastPage.BroadCastStatus mStatus = BroadCastPage.BroadCastStatus.STATE_DEFAULT;

	// Handler on the creating thread, used for every delayed job: the back-press reset, the
	// setState retry and both status polls. onDestroy clears all of them at once.
	Handler mHandler = new Handler();

	@Override
	public void onBackPressed() {

		// Four outcomes: an armed second press stops and leaves; a first press while publishing in
		// a starting, go-live or live state arms the window; an open filter panel closes; anything
		// else is a normal back.
		if(stopEveryThingAndGoBack){
			// The stop state is set before leaving, so transitionStopBroadcast asks the server to
			// mark the broadcast complete.
			mStatus = BroadCastPage.BroadCastStatus.STATE_BROADCAST_STOP;
			setState(mStatus);
			super.onBackPressed();
		}
		else{
			if(mController.isPublishing() && 
					(mStatus == BroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVESTARTING ||
					mStatus == BroadCastPage.BroadCastStatus.STATE_BROADCAST_GO_LIVE ||
					mStatus == BroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE)){

				// A toast and a 2500 ms window replace the normal back action, so a single press
				// does not end a running broadcast.
				Toast.makeText(getApplicationContext(), "Stop streaming and go back? press back again.", Toast.LENGTH_SHORT).show();
				stopEveryThingAndGoBack = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						stopEveryThingAndGoBack = false;
					}
				},2500);
			}
			else if(filtersOpen){
				closeFilters();
			}
			else{
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// destroyed stops the system UI listener from turning immersive mode back on after
		// teardown. A running publish is stopped first, so the shared encoder does not go on
		// recording. Setting mController to null makes the null-checked paths skip it.
		destroyed = true;
		filtersLoaded = false;
		if(mController != null){
			if(mController.isPublishing()){
				mController.actionPublish();
			}
			mController.destroy();
			mController = null;
		}
		// Drops pending polls, setState retries and the back-press reset, so none of them run
		// against the finished page.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onEvent(BaseSignal event) {

		// Dispatches each bus signal by its type. A signal of any other type is only logged.
		AppLibrary.log_d(TAG, "caught Base Signal: "+event.getClass().getName());
		
		if(event instanceof CameraPreviewStartedSignal){
			
			filtersLoaded = true;

			// Any existing filters fragment is removed before a new one is added, so a preview
			// restart leaves a single fragment under "filter_frag".
			if(getSupportFragmentManager().findFragmentByTag("filter_frag") != null){
				getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("filter_frag")).commit();
			}

			Fragment filtersFragment = new FiltersFragment();
			Bundle bundle = new Bundle();
			// mFilter is read again from the controller, so the new fragment and the flash button
			// share the object the controller returns now.
			mFilter = mController.getFilter();
			bundle.putSerializable("filter_instance", mFilter);
			filtersFragment.setArguments(bundle);

			getSupportFragmentManager().beginTransaction().add(R.id.filters_hold, filtersFragment, "filter_frag").commit();
			String currentFlashMode = mFilter.getFlashMode();
			// The label defaults to the auto text and changes only for "off" or "on". A null mode,
			// "torch" or any other value keeps the auto label.
			String defFlashMode = getResources().getString(R.string.auto);
			if(currentFlashMode != null){
				if(currentFlashMode.equals("auto")){
					defFlashMode = getResources().getString(R.string.auto);
				}
				else if(currentFlashMode.equals("off")){
					defFlashMode = getResources().getString(R.string.flash_off);
				}
				else if(currentFlashMode.equals("on")){
					defFlashMode = getResources().getString(R.string.flash_on);
				}
			}
			((TextView) findViewById(R.id.flash_icon)).setText(defFlashMode);
		} 
		else if(event instanceof FilterChangeSignal){
			FilterChangeSignal signal = (FilterChangeSignal) event;

			// The filter is applied only when the controller still exists and the signal carries a
			// filter. changeFlashMode posts this same signal after rotating the flash.
			if(mController != null && signal.getFilter() != null){
				mController.setNewFilter(signal.getFilter());
			}
		}
		else if(event instanceof SessionAccessSignal){
			SessionAccessSignal session_signal = (SessionAccessSignal) event;
			AppLibrary.log_i(TAG, "event handling posts: "+event.getClass().getName());
			AppLibrary.log_i(TAG, "event id: "+session_signal.getSessionId());
			// the chosen session becomes the one this page streams and takes live
			for (Session session : eventDetails.getSessions()) if (session.getStream().equals(session_signal.getSessionId())) selectedSession = session;
			// When no session's stream matches the id, the previous session is kept. The stream
			// key is looked up by the session's format, and STATE_START_STREAMING then starts
			// publishing if needed and asks for stream status.
			eventDetails.setPresentStreamId(selectedSession.getStream());
			mController.setStreamKey(eventDetails.getStreamKeys().get(selectedSession.getFormat()), selectedSession.getFormat());
			setState(BroadCastPage.BroadCastStatus.STATE_START_STREAMING);
		}
		else if(event instanceof RestartBroadCastSignal){
			RestartBroadCastSignal restartSignal = (RestartBroadCastSignal) event;
			if(mController != null){
				mController.restartController(restartSignal);
			}
		}
		else if(event instanceof SpeedTestResults){
			// update session object, make a call to server
			
			speedTestDone = true;
			SpeedTestResults results = (SpeedTestResults) event;
			// A result without a format just replays the current state. Otherwise the format is
			// stored on the session, bound on the server, and the controller is restarted with the
			// matching quality and stream key.
			if(results == null || results.getFormat() == null){
				setState(mStatus);
			}
			else{
				String format = results.getFormat();
				String quality = BroadCastSettings.qualityFromFormat(format);
				selectedSession.setFormat(format);
				// Set before the bind request, so every setState call until bindQualityCallback
				// answers is deferred. That callback then sets STATE_STREAM_ACTIVE.
				waitApiRunning = true;
				bindStreamQuality(eventDetails.getPresentStreamId(),format);
				if(mController != null){
					// The restart carries the new quality and the stream key for the new format.
					// switchCameraClicked builds the same signal type with null and true instead.
					RestartBroadCastSignal signal = new RestartBroadCastSignal(quality, false);
					signal.setOtherParams(eventDetails.getStreamKeys().get(format), format);
					mController.restartController(signal);
				}
			}
		}
		else if(event instanceof NewBroadCastStatus){
			NewBroadCastStatus new_status = (NewBroadCastStatus) event;
			// Posted states go through setState like local changes, including the deferral while a
			// bind is pending.
			setState(new_status.getStatus());
		}
		
	}
	private void setUpBroadCast(){
		// Picks the controller by API level: API 18 and above gets the GLSurfaceView controller,
		// older devices get the SurfaceView one, and both use the same R.id.preview view. The
		// controller then receives the stream key for the session's format, is prepared, and hands
		// over its filter.
		PreviewLayout parentView = (PreviewLayout) findViewById(R.id.broadcast_preview_layout);
		TextView liveStatus = (TextView) findViewById(R.id.live_indicator);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
			GLSurfaceView gl_surface = (GLSurfaceView) findViewById(R.id.preview);
			mController = new StreamingActionControllerKitKat(BroadCastPage.this,parentView,liveStatus,gl_surface);
		}
		else{
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview);
			mController = new StreamingActionControllerLegacy(BroadCastPage.this,parentView,liveStatus,surfaceView);
		}
		
		mController.setStreamKey(eventDetails.getStreamKeys().get(selectedSession.getFormat()),selectedSession.getFormat());
		mController.prepare();
		mFilter = mController.getFilter();
	}
	
	final void showConfirmAlertOnPublish(){
		
		// A time difference above 1800000 ms (30 minutes) shows only a toast and no dialog;
		// 1800001 blocks, while 1800000 passes. In STATE_BROADCAST_TESTING the dialog offers going
		// live; in any other state it offers stopping.
		long sessionTimeDiff = selectedSession.getTimeDiff();
		
		AppLibrary.log_i(TAG, "session time diff: "+sessionTimeDiff);
		
		if(sessionTimeDiff > 1800000L){
			// toast not allowed
	        Toast.makeText(getApplicationContext(), getResources().getString(R.string.session_timeDiff_past_message), Toast.LENGTH_LONG).show();
		}
		else{

	        AlertDialog.Builder builder = new AlertDialog.Builder(BroadCastPage.this,AlertDialog.THEME_HOLO_DARK);
	        // alert create
	        if(mStatus == BroadCastPage.BroadCastStatus.STATE_BROADCAST_TESTING){
		        builder.setTitle("Start Session");
		        builder.setMessage("Lets Go live?");
	        }
	        else{
		        builder.setTitle("Stop Session");
		        builder.setMessage("Session finished?");
	        }
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The target state is chosen from mStatus when Yes is tapped, not when the
					// dialog opened.
					setState(mStatus == BroadCastPage.BroadCastStatus.STATE_BROADCAST_TESTING ? BroadCastPage.BroadCastStatus.STATE_BROADCAST_GO_LIVE : BroadCastPage.BroadCastStatus.STATE_BROADCAST_STOP);
				}
			});
			// Cancel has no listener, so it only dismisses the dialog.
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
		}
	}

	private void setUpListeners(){
		// Wires the start, speed test, close filters, camera, flash and open filter buttons. Each
		// handler only delegates to a method below.
		findViewById(R.id.start_session).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmAlertOnPublish();
			}
		});
		
		findViewById(R.id.start_speed_test).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSpeedTest();
			}
		});
		
		findViewById(R.id.close_filters).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeFilters();
			}
		});
		
		findViewById(R.id.switch_camera).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchCameraClicked();
			}
		});
		
		findViewById(R.id.flash_icon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFlashMode(v);
			}
		});
		
		findViewById(R.id.open_filter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFilters();
			}
		});
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressLint("NewApi")
	private void fullScreenModeOn(){
		SystemUIHide.turnImmersiveMode(BroadCastPage.this);
		
		// When the bars reappear, the fullscreen flag reads 0 and immersive mode is turned on
		// again, so the page returns to full screen after each reveal.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
		(new View.OnSystemUiVisibilityChangeListener() {
			
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                	if(!destroyed){
                		SystemUIHide.turnImmersiveMode(BroadCastPage.this);
                	}
                }
			}
		});
	}

	//////////////////////////////////////
    /////// SIDE NAVIGATION DRAWER ///////
    //////////////////////////////////////

	private void setUpDrawer(){

		// The holder is sized from the screen height: height/2 + height/10 high and height wide,
		// with integer division. For example, 1080 gives 540 + 108 = 648 by 1080. It starts off
		// screen at x = -height, and the drawer content stays GONE until animateDrawer opens it.
		LinearLayout frg_holder = (LinearLayout) findViewById(R.id.event_drawer);
		frg_holder.getLayoutParams().height = height/2 + height/10;
		frg_holder.getLayoutParams().width = height;
		Fragment sessionsFragment = new SessionsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("event_details", eventDetails);
		sessionsFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.event_drawer, sessionsFragment, "session_frag").commit();
		findViewById(R.id.drawer_holder).setX(-height);
		findViewById(R.id.shre_event).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionShareEvent();
			}
		});
		findViewById(R.id.drawer_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animateDrawer();
			}
		});
		findViewById(R.id.event_drawer).setVisibility(View.GONE);
	}

	final void animateDrawer(){
		// Toggles by x position: at x >= 0 the drawer slides to -height/2 in 200 ms, otherwise it
		// slides to 0. Opening shows the content as the slide starts and hides it again if
		// cancelled; closing leaves the content visible. animateRunning stays set during either
		// slide, which also blocks the filter panel.
		View view = findViewById(R.id.drawer_holder);
		if(view.getX() >= 0) {
			view.animate().x(-height/2)
			.setDuration(200)
			.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					animateRunning = true;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animateRunning = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					animateRunning = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			})
			.start();
		}
		else{
			view.animate().x(0)
			.setDuration(200)
			.setListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					findViewById(R.id.event_drawer).setVisibility(View.VISIBLE);
					animateRunning = true;
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					animateRunning = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					findViewById(R.id.event_drawer).setVisibility(View.GONE);
					animateRunning = false;
				}
			}).start();
		}
	}

	
	//////////////////////////////////////
    ///////       SHARE EVENT      ///////
    //////////////////////////////////////
    
    final void actionShareEvent() {
		// Shares one plain-text line with the event name and page URL through any app that handles
		// ACTION_SEND with text/plain.
		String shareBody = "Check out "+eventDetails.getName()+" event @StreamSpot -"+eventDetails.getEventPageUrl();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(sendIntent);
	}

	//////////////////////////////////////
    ///////      ACTION TOGGLE     ///////
    //////////////////////////////////////
    
	private void actionToggle(){
		// actionPublish flips publishing on or off. Callers test isPublishing first, so each call
		// starts or stops publishing as the caller needs.
		if(mController != null){
			mController.actionPublish();
		}	
	}
    

    //////////////////////////////////////
    /////// SWITCH CAMERA CONTROLS ///////
    //////////////////////////////////////

	final void switchCameraClicked(){
		if(mController != null){
			// A restart with no quality and true as the second argument. The speed test branch
			// instead passes a quality and false.
			RestartBroadCastSignal restartSignal = new RestartBroadCastSignal(null, true);
			mController.restartController(restartSignal);
		}
	}
	
	
	//////////////////////////////////////
    ////// FILTER & ZOOM CONTROLS ////////
    //////////////////////////////////////
	
	// flash mode changer
	final void changeFlashMode(View v){
		// Rotates the filter to its next flash mode and shows the matching label; "torch" counts
		// as on and an unknown mode shows auto. It then posts FilterChangeSignal, which onEvent
		// turns into setNewFilter on the controller.
		if(mFilter!=null){
			String mode = mFilter.rotateFlashMode();
			String defFlashMode = getResources().getString(R.string.auto);
			if(mode.equals("auto")){
				defFlashMode = getResources().getString(R.string.auto);
			}
			else if(mode.equals("off")){
				defFlashMode = getResources().getString(R.string.flash_off);
			}
			else if(mode.equals("on")||
					mode.equals("torch")){
				defFlashMode = getResources().getString(R.string.flash_on);
			}
			((TextView) v).setText(defFlashMode);
			
			FilterChangeSignal signal = new FilterChangeSignal(mFilter);
			ILiveApp.getEventBus().post(signal);
		}
	}
	
	private void filterZoom(){
		// Opens the same panel as showFilters, but first puts the fragment in view mode true
		// instead of false.
		FiltersFragment filtersFragment = null;
		if(getSupportFragmentManager().findFragmentByTag("filter_frag") != null){
			filtersFragment = (FiltersFragment) getSupportFragmentManager().findFragmentByTag("filter_frag");
			filtersFragment.changeViewMode(true);
		}
		openFilters();
	}
	
	// show menu controls
	final void showFilters(){
		FiltersFragment filtersFragment = null;
		if(getSupportFragmentManager().findFragmentByTag("filter_frag") != null){
			filtersFragment = (FiltersFragment) getSupportFragmentManager().findFragmentByTag("filter_frag");
			filtersFragment.changeViewMode(false);
		}
		openFilters();
	}
	
	private void openFilters(){
		// Slides the filter holder up from one full height below over 200 ms, shows the close
		// button, hides the bottom bar alert and moves the control buttons away. animateRunning is
		// set before starting, because the listener's start callback comes later and a second tap
		// could otherwise slip in.
		if(!animateRunning){
			findViewById(R.id.bottom_bar_alert).setVisibility(View.GONE);
			
			animateRunning = true;
			findViewById(R.id.close_filters).setVisibility(View.VISIBLE);
			findViewById(R.id.filters_hold).setVisibility(View.VISIBLE);
		    TranslateAnimation animationSlideInLeft = new TranslateAnimation(
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, +1.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		    animationSlideInLeft.setDuration(200);
		    animationSlideInLeft.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationEnd(Animation animation) {
		        	animateRunning = false;
		        }
		        public void onAnimationRepeat(Animation animation) {}
		        public void onAnimationStart(Animation animation) {
		        	animateRunning = true;
		        }

		    });
		    findViewById(R.id.filters_hold).startAnimation(animationSlideInLeft);
		    
		    // Set at once rather than at the end of the slide, so a back press during the slide
		    // goes to closeFilters, which does nothing until the slide ends.
		    filtersOpen = true;
		    animateButtons();
		}
	}
	
	private void animateButtons(){
		
		// Slides the control panel right and the side options left by their own widths, hiding
		// each at the end, or slides both back and shows them. showingButtons flips at once, not
		// after the 200 ms slides. openFilters and closeFilters each call this once, so the
		// buttons are away while the panel is open.
		if(showingButtons){
		    final TranslateAnimation animationSlideInLeft = new TranslateAnimation(
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		    animationSlideInLeft.setDuration(200);
		    animationSlideInLeft.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationEnd(Animation animation) {
		            findViewById(R.id.control_panel).setVisibility(View.GONE);
		        }
		        public void onAnimationRepeat(Animation animation) {}
		        public void onAnimationStart(Animation animation) {}
		    });
		    findViewById(R.id.control_panel).startAnimation(animationSlideInLeft);

		    final TranslateAnimation rightAnimate = new TranslateAnimation(
		    		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		    		TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
		    		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		    		TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		    rightAnimate.setDuration(200);
		    rightAnimate.setAnimationListener(new Animation.AnimationListener() {
		    	public void onAnimationEnd(Animation animation) {
		    		findViewById(R.id.side_opts).setVisibility(View.GONE);
		    	}
		    	public void onAnimationRepeat(Animation animation) {}
		        public void onAnimationStart(Animation animation) {}
		    });
		    findViewById(R.id.side_opts).startAnimation(rightAnimate);
		}
		else{
		    final TranslateAnimation animationSlideInRight = new TranslateAnimation(
		            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		    animationSlideInRight.setDuration(200);
		    animationSlideInRight.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationEnd(Animation animation) {
		            findViewById(R.id.control_panel).setVisibility(View.VISIBLE);
		        }
		        public void onAnimationRepeat(Animation animation) {}
		        public void onAnimationStart(Animation animation) {}
		    });
		    findViewById(R.id.control_panel).startAnimation(animationSlideInRight);

		    final TranslateAnimation leftAnimate = new TranslateAnimation(
		    		TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
		    		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		    		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
		    		TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		    leftAnimate.setDuration(200);
		    leftAnimate.setAnimationListener(new Animation.AnimationListener() {
		        public void onAnimationEnd(Animation animation) {
		            findViewById(R.id.side_opts).setVisibility(View.VISIBLE);
		        }
		        public void onAnimationRepeat(Animation animation) {}
		        public void onAnimationStart(Animation animation) {}
		    });
		    findViewById(R.id.side_opts).startAnimation(leftAnimate);
		}
		showingButtons = !showingButtons;
	}
	
	final void closeFilters(){
		// Reverse of openFilters: the holder slides down by its own height in 200 ms. Only at the
		// end are the holder and close button hidden and the bottom bar alert shown again, and
		// animateRunning stays true until then.
		if(!animateRunning){
			animateRunning = true;

			TranslateAnimation animationSlideInLeft = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

			animationSlideInLeft.setDuration(200);
			animationSlideInLeft.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					animateRunning = false;
					findViewById(R.id.filters_hold).setVisibility(View.GONE);
					findViewById(R.id.close_filters).setVisibility(View.GONE);
					findViewById(R.id.bottom_bar_alert).setVisibility(View.VISIBLE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}

			});
			findViewById(R.id.filters_hold).startAnimation(animationSlideInLeft);
			filtersOpen = false;
			animateButtons();
		}
	}
	
	
    //////////////////////////////////////
    //// BROADCAST HANDLING VIEW SETS ////
    //////////////////////////////////////
	
	private void screenLaunchViewSetup(){
		// Setup look used at launch and after a swipe down: swipe holder, start button and bottom
		// bar hidden, with the setup title and slide-down hint.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.setup));
		((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.slide_down_text));
		findViewById(R.id.start_session).setVisibility(View.GONE);
		findViewById(R.id.bottom_bar).setVisibility(View.GONE); 
	}
	
	private void swipedUp(){
		// Shows the bottom bar with a wait message while the stream is brought up. The text
		// depends on whether source 2 takes the event straight to live, as STATE_BROADCAST_READY
		// does.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.setup));
		if(eventDetails.getSource() == 2){
			// direct try go across, no testing needed
			((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.validating_broad_state));
			((TextView)findViewById(R.id.bottom_bar_alert)).setText("Starting broadcast...\nPlease don't press the back button");
		}
		else{
			((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.ready_for_testing));
			((TextView)findViewById(R.id.bottom_bar_alert)).setText("Starting Testing...\nPlease don't press the back button");
		}
		findViewById(R.id.start_session).setVisibility(View.GONE);
		findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
	}

	private void swipedDown(){
		screenLaunchViewSetup();
	}
	
	private void validStateTestingReadyToGoLive(){
		// Testing look: the start button shows its start icon and the bottom bar is hidden. A tap
		// now asks to go live, because mStatus is STATE_BROADCAST_TESTING.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.testing));
		((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.slide_up_text_start));
		findViewById(R.id.start_session).setVisibility(View.VISIBLE);
		findViewById(R.id.start_session_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.stop_session_icon).setVisibility(View.GONE);
		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
	}
	
	private void validateStartGoLive(){
		// Like the testing look, but the bottom bar stays and its alert text is cleared while the
		// go-live request is pending.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.testing));
		((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.slide_up_text_start));
		findViewById(R.id.start_session).setVisibility(View.VISIBLE);
		findViewById(R.id.start_session_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.stop_session_icon).setVisibility(View.GONE);
		((TextView)findViewById(R.id.bottom_bar_alert)).setText("");
	}
	
	private void validStateBroadcastLive(){
		// Live look: the start button shows its stop icon, and the confirm dialog offers stopping
		// because mStatus is no longer testing.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.broadcast));
		((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.slide_up_text_stop));
		findViewById(R.id.start_session).setVisibility(View.VISIBLE);
		findViewById(R.id.start_session_icon).setVisibility(View.GONE);
		findViewById(R.id.stop_session_icon).setVisibility(View.VISIBLE);
	}

	private void validStateStopBroadCast(){
		// After a stop, the setup texts return while the start button stays visible with the stop
		// icon.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.setup));
		((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.slide_down_text));
		findViewById(R.id.start_session).setVisibility(View.VISIBLE);
		findViewById(R.id.start_session_icon).setVisibility(View.GONE);
		findViewById(R.id.stop_session_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
	}
	
	private void validStateBroadcastComplete(){
		// Completed session look, with the same views as the stop look.
		findViewById(R.id.swipe_holder).setVisibility(View.GONE);
		((TextView)findViewById(R.id.page_title)).setText(getResources().getString(R.string.setup));
		((TextView)findViewById(R.id.sub_title)).setText(getResources().getString(R.string.slide_down_text));
		findViewById(R.id.start_session).setVisibility(View.VISIBLE);
		findViewById(R.id.start_session_icon).setVisibility(View.GONE);
		findViewById(R.id.stop_session_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_bar).setVisibility(View.GONE);
	}
	
	
	//////////////////////////////////////
    ////////   SPEETEST HANDLER   ////////
    //////////////////////////////////////
	
	private void startSpeedTest() {
		// launch the speed test dialog
		SpeedTestDialogFragment dialog = new SpeedTestDialogFragment();
		// onEvent's SpeedTestResults branch is where a format chosen by the test is applied.
		dialog.show(getSupportFragmentManager(), "speed_test_fragment");
	}
	
	
    //////////////////////////////////////
    ///////   STATE CONTROLLING    ///////
    //////////////////////////////////////

	final void setState(final BroadCastStatus newStatus){
		// while a quality bind is pending, retry later
		if(waitApiRunning){
			// Retries repeat every 1000 ms until a bind callback clears the flag. Several deferred
			// calls can queue; they run in posting order, so the last one sets mStatus.
			BroadCastPage.this.mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					setState(newStatus);
				}
			}, 1000);
		}
		else{
			// mStatus is set before the switch, so the confirm dialog and the broadcast callback
			// already see the new state when a case starts a request.
			mStatus = newStatus;
			switch (newStatus) {
			case STATE_DEFAULT:
				break;
			// A swipe up starts the chain: stream status, then STATE_STREAM_ACTIVE, then broadcast
			// status, then ready, then testing or live.
			case STATE_SWIPED_UP:
				swipedUp();
				pauseStreaming = false;
				// try for stream start enable
				getStreamStatus(eventDetails.getPresentStreamId());
				break;
				
			case STATE_SWIPED_DOWN:
				swipedDown();
				// A swipe down stops an active publish but sends no transition to the server.
				if(mController.isPublishing()){
					actionToggle();
				}
				pauseStreaming = true;
				break;

			case STATE_BROADCAST_TESTING:
				validStateTestingReadyToGoLive();
				Toast.makeText(getApplicationContext(), "We are ready to go Live.", Toast.LENGTH_SHORT).show();
				break;
				
			case STATE_BROADCAST_GO_LIVE:
				validateStartGoLive();
				transitionToLive();
				break;
				
			case STATE_BROADCAST_STOP:
				// The complete transition is requested before the views change. Its reply goes
				// through broadcastStatusCallback, where "complete" leads to
				// STATE_BROADCAST_COMPLETE.
				transitionStopBroadcast();
				validStateStopBroadCast();
				break;
				
			case STATE_BROADCAST_LIVE:
				validStateBroadcastLive();
				break;
				
			case STATE_START_STREAMING:
				// Publishing starts only if it is off, then stream status is asked once. The reply
				// decides between active, polling again, or a restart.
				if(!mController.isPublishing()){
					actionToggle(); // check if stream already started
				}
				getStreamStatus(eventDetails.getPresentStreamId());
				break;
				
			case STATE_STREAM_READY:
				// Ready and inactive both make sure publishing is on, then check stream status
				// again in 2000 ms.
				if(!mController.isPublishing()){
					actionToggle(); // check if stream already started
				}
				startStreamPolling();
				break;
				
			case STATE_STREAM_INACTIVE:
				if(!mController.isPublishing()){
				actionToggle(); // check if stream already started
				}
				startStreamPolling();
				break;

			case STATE_STREAM_ACTIVE:
				// try for broadcast state
				// api get broadcast status
				getBroadCastStatus(eventDetails.getPresentStreamId());
				break;

			case STATE_BROADCAST_READY:
				
				// Both transition requests reply through broadcastStatusCallback, so the reply's
				// state field picks the next step.
				if(eventDetails.getSource() == 2){
					// stream is ready, so go live
					transitionToLive();
				}
				else{
					// broadcast ready, so transition to testing
					transitionToTesting();
				}
				break;
				
			// Each "testing" reply schedules a poll itself and again through this state; one stays pending.
			case STATE_BROADCAST_TESTSTARTING:
				((TextView)findViewById(R.id.bottom_bar_alert))
				.setText("Processing your stream for smooth viewing... \nWe're just a few seconds away");
				startBroadcastPolling();
				break;
				
			case STATE_BROADCAST_LIVESTARTING:
				// Only keeps broadcast status polling. A "live" reply then moves to
				// STATE_BROADCAST_LIVE, and back press treats this state like live.
				startBroadcastPolling();
				break;

			case STATE_BROADCAST_COMPLETE:
				validStateBroadcastComplete();
				
				// A completed session stops publishing if it is still on.
				if(mController.isPublishing()){
					mController.actionPublish();
				}
				
				Toast.makeText(getApplicationContext(), "This Session is completed", Toast.LENGTH_LONG).show();
				break;

			default:
				// STATE_READY_TO_SEND_MESSAGES has no case and lands here, where it is only
				// logged; mStatus still takes it.
				errorLog("not found state: "+newStatus);
				break;
			}
			errorLog("new status: "+newStatus);
		}
	}
	
	
    //////////////////////////////////////
    ////////  STREAM STATUS POLL  ////////
    //////////////////////////////////////

	// The request tasks answer onBindParams(success, result); this page's callbacks read the reply as text.
	abstract class GenericResponseCallback implements OnRequestFinishCallback {
		public abstract void onRequestFinishSuccess(GenericResponse response);

		public abstract void onRequestFinishFailure(GenericResponse response);

		@Override
		public void onBindParams(boolean responseStatus, Object responseObj) {
			// String.valueOf turns a null result into the text "null", which then fails JSON
			// parsing in the callbacks below.
			if (responseStatus) onRequestFinishSuccess(new GenericResponse(String.valueOf(responseObj)));
			else onRequestFinishFailure(new GenericResponse(String.valueOf(responseObj)));
		}

		@Override
		public boolean isDestroyed() {
			// Exposes the page's destroyed flag through the callback interface given to
			// RequestManager.
			return destroyed;
		}
	}

	// Runnable posted by startStreamPolling. Each run sends one stream status request for the
	// present stream.
	private Runnable streamStatusCheck = new Runnable() {

		@Override
		public void run() {
			getStreamStatus(eventDetails.getPresentStreamId());
		}
	};
	
	private void startStreamPolling(){
		// Schedules a single stream status request 2000 ms from now.
		mHandler.postDelayed(streamStatusCheck, STATUS_POLLING_TIME_GAP);
	}

	// 2 * 1000 = 2000 ms, the delay used by both the stream poll and the broadcast poll.
	private final int STATUS_POLLING_TIME_GAP =2* 1000;


	final void getStreamStatus(String streamId){
		// Sends streamId and the session's format as GET params, with the reply going to
		// streamStatusCallback. The format is read at call time, so a speed test change applies to
		// the next poll.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", streamId));
		params.add(new BasicNameValuePair("format", selectedSession.getFormat()));
		RequestManager.makeGetRequest(this, RequestManager.STREAM_STATUS_REQUEST, 
				RequestManager.STREAM_STATUS, params, streamStatusCallback);	
	}
	
	private RequestManager.OnRequestFinishCallback streamStatusCallback = new GenericResponseCallback() {
		
		@Override
		public void onRequestFinishSuccess(GenericResponse response) {
			try {
				// A "ready" stream moves on to STATE_STREAM_ACTIVE, and "inactive" schedules
				// another request in 2000 ms. For "disabled", a finished speed test causes the
				// current format to be rebound and the controller restarted. Any other value ends
				// stream polling; a failed request or a malformed reply asks again in 2000 ms.
				JSONObject json = new JSONObject(response.getResponse());
				String streamState = json.getString("streamState");
				if(streamState.equals("ready")){
					setState(BroadCastPage.BroadCastStatus.STATE_STREAM_ACTIVE);
				}
				else if(streamState.equals("inactive")){
					startStreamPolling();
				}
				else if(streamState.equals("disabled")){
					// Resets to STATE_DEFAULT, which changes no views. Without a finished speed
					// test, nothing more is scheduled.
					setState(BroadCastPage.BroadCastStatus.STATE_DEFAULT);
					if(speedTestDone){
						// Same steps as onEvent's speed test branch: defer state changes, bind the
						// session's format, and restart the controller with its quality and stream
						// key.
						waitApiRunning = true;
						SpeedTestResults sResult = new SpeedTestResults(selectedSession.getFormat());
						bindStreamQuality(eventDetails.getPresentStreamId(),selectedSession.getFormat());
						if(mController != null){
							RestartBroadCastSignal signal = new RestartBroadCastSignal(BroadCastSettings.qualityFromFormat
									(selectedSession.getFormat()), false);
							signal.setOtherParams(eventDetails.getStreamKeys().get(sResult.getFormat()), sResult.getFormat());
							mController.restartController(signal);
						}
						Toast.makeText(getApplicationContext(), "Refreshing stream...", Toast.LENGTH_SHORT).show();
						errorLog("disabled: restart initiated");
					}
					
				}
	
			} 
			catch (JSONException e) {
				e.printStackTrace();
				startStreamPolling();
			}
		}
		
		@Override
		public void onRequestFinishFailure(GenericResponse response) {
			startStreamPolling();
		}
	};
	
	
	final void peekBroadCastStatus(String streamId){
		// Sends the same broadcast status request as getBroadCastStatus, but both callbacks do
		// nothing with the reply.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", streamId));
		params.add(new BasicNameValuePair("format", selectedSession.getFormat()));
		RequestManager.makeGetRequest(this, RequestManager.BROADCAST_STATUS_REQUEST, RequestManager.BROADCAST_STATUS, params,
				new GenericResponseCallback() {
					
					@Override
					public void onRequestFinishSuccess(GenericResponse response) {
					}
					
					@Override
					public void onRequestFinishFailure(GenericResponse response) {
						
					}
				});	
	}
	
    //////////////////////////////////////
    //////// BROADCAST STATUS REQ  ////////
    //////////////////////////////////////
	
	private void startBroadcastPolling(){
		// removeCallbacks matches by identity, which is why broadcastStatusCheck is one shared
		// field and not a new Runnable on each call.
		mHandler.removeCallbacks(broadcastStatusCheck);
		mHandler.postDelayed(broadcastStatusCheck, STATUS_POLLING_TIME_GAP);
	}
	
	private Runnable broadcastStatusCheck = new Runnable() {
		
		@Override
		public void run() {
			getBroadCastStatus(eventDetails.getPresentStreamId());
		}
	};
	
	final void getBroadCastStatus(String streamId){
		// Same params as the stream check. The reply goes to broadcastStatusCallback, which also
		// serves the three transition requests.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", streamId));
		params.add(new BasicNameValuePair("format", selectedSession.getFormat()));
		RequestManager.makeGetRequest(this, RequestManager.BROADCAST_STATUS_REQUEST, RequestManager.BROADCAST_STATUS, params,
				broadcastStatusCallback);	
	}
	
	private RequestManager.OnRequestFinishCallback broadcastStatusCallback = new GenericResponseCallback() {
		
		@Override
		public void onRequestFinishSuccess(GenericResponse response) {
			try {
				JSONObject json = new JSONObject(response.getResponse());
				// "testing" keeps polling every 2000 ms until a poll confirms it, and "live" or "complete" stop it. Unknown
				// values, malformed JSON and failed requests also stop it, because nothing is
				// rescheduled.
				String brd_state = json.getString("state");
				/*
				 * 1. broadcast ready
				 * 2. broadcast testing
				 * 3. broadcast live
				 * 4. broadcast complete
				 */
				if(brd_state.equals("ready")){
					// "ready" leads to STATE_BROADCAST_READY, which requests the testing or live
					// transition.
					setState(BroadCastPage.BroadCastStatus.STATE_BROADCAST_READY);
				}
				else if(brd_state.equals("testing") && mStatus == BroadCastPage.BroadCastStatus.STATE_BROADCAST_TESTSTARTING){
					setState(BroadCastPage.BroadCastStatus.STATE_BROADCAST_TESTING); // the test has started: ready to go live
				}
				else if(brd_state.equals("testing")){
					// continue polling
					startBroadcastPolling();
					errorLog("test status");
					setState(BroadCastPage.BroadCastStatus.STATE_BROADCAST_TESTSTARTING);
				}
				else if(brd_state.equals("live")){
					// transition to live
					if(mController != null){
						Toast.makeText(getApplicationContext(), "Session is now Live.", Toast.LENGTH_LONG).show();
						setState(BroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE);
					}
					else{
						finish(); // stop activity right away
					}
				}
				else if(brd_state.equals("complete")){
					setState(BroadCastPage.BroadCastStatus.STATE_BROADCAST_COMPLETE);
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onRequestFinishFailure(GenericResponse response) {
			
		}
	};
	
	
    //////////////////////////////////////
    ////////   BIND BROADCAST     ////////
    //////////////////////////////////////
	
	final void bindStreamQuality(String streamId, String format){
		// Tells the server which format the stream uses. Callers set waitApiRunning first; both
		// callbacks clear it and set STATE_STREAM_ACTIVE, so the broadcast status check resumes
		// whatever the outcome.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", streamId));
		params.add(new BasicNameValuePair("format", format));
		RequestManager.makeGetRequest(this, RequestManager.BIND_STREAM_QUALITY_REQUEST, RequestManager.BIND_STREAM_QUALITY, params,
				bindQualityCallback);
	}
	
	private RequestManager.OnRequestFinishCallback bindQualityCallback = new GenericResponseCallback() {
		
		@Override
		public void onRequestFinishSuccess(GenericResponse response) {
			// The flag must clear before setState, or that call would be deferred and retried
			// every 1000 ms with nothing left to clear it.
			waitApiRunning = false;
			setState(BroadCastPage.BroadCastStatus.STATE_STREAM_ACTIVE);
			try {
				// renditionLabel is only logged. A missing field is caught after the state has
				// already moved on.
				JSONObject json = new JSONObject(response.getResponse());
				String quality = json.getString("renditionLabel");
				errorLog("success"+quality);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onRequestFinishFailure(GenericResponse response) {
			waitApiRunning = false;
			setState(BroadCastPage.BroadCastStatus.STATE_STREAM_ACTIVE);
			errorLog("failure: "+response.getResponse());
		}
	};
	
    //////////////////////////////////////
    ///////////   TRANSITIONS    /////////
    //////////////////////////////////////
	
	private void transitionToTesting(){
		// Asks the server to move the present stream to "testing". The reply is read like a status
		// poll, so its state field picks the next step.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
		params.add(new BasicNameValuePair("state", "testing"));
		RequestManager.makeGetRequest(this, RequestManager.TRANSITION_TO_TEST_REQUEST, RequestManager.TRANSITION_TO_TEST, params,
				broadcastStatusCallback);
	}
	
	private void transitionToLive(){
		// Asks the server to move the present stream to "live". A "live" reply leads to
		// STATE_BROADCAST_LIVE, and "testing" or "ready" replies go through the same branches as a
		// poll.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
		params.add(new BasicNameValuePair("state", "live"));
		RequestManager.makeGetRequest(this, RequestManager.TRANSITION_TO_LIVE_REQUEST, RequestManager.TRANSITION_TO_LIVE, params,
				broadcastStatusCallback);
	}
	
	private void transitionStopBroadcast(){
		// Asks the server to mark the present stream "complete". A "complete" reply leads to
		// STATE_BROADCAST_COMPLETE, which stops publishing if it is still on.
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
		params.add(new BasicNameValuePair("state", "complete"));
		RequestManager.makeGetRequest(this, RequestManager.TRANSITION_STOP_BROADCAST_REQUEST, RequestManager.TRANSITION_STOP_BROADCAST, params,
				broadcastStatusCallback);
	}
	
	
    //////////////////////////////////////
    //////////////   LOGGER     //////////
    //////////////////////////////////////
	
	final void errorLog(String msg){
		// Writes through AppLibrary.log_i, the same info-level call used for the other logs here.
		AppLibrary.log_i(TAG, msg);
	}
	
	
    //////////////////////////////////////
    //////////////   ENUMS     ///////////
    //////////////////////////////////////
	
	public enum BroadCastStatus {
		STATE_DEFAULT,
		STATE_SWIPED_UP,
		STATE_SWIPED_DOWN,
		/**
		 * Set by a SessionAccessSignal: start publishing if needed and check stream status.
		 */
		STATE_START_STREAMING,
		STATE_STREAM_READY,
		STATE_STREAM_INACTIVE,
		/**
		 * Reached on a "ready" stream reply or after a bind. It asks for broadcast status.
		 */
		STATE_STREAM_ACTIVE,
		STATE_BROADCAST_TESTING,
		STATE_BROADCAST_GO_LIVE,
		STATE_BROADCAST_LIVE,
		STATE_BROADCAST_STOP,
		STATE_BROADCAST_COMPLETE,
		/**
		 * Has no case in setState, so it only reaches the default log.
		 */
		STATE_READY_TO_SEND_MESSAGES,
		STATE_BROADCAST_READY,
		/**
		 * Entered on the first "testing" reply. A later "testing" reply in this state becomes
		 * STATE_BROADCAST_TESTING.
		 */
		STATE_BROADCAST_TESTSTARTING,
		STATE_BROADCAST_LIVESTARTING
	}
	
}
