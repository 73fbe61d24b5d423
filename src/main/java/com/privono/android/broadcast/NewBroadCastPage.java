/*
 * Runs the broadcaster's live-streaming screen. It hosts the create-event, social, sticker, filter
 * and video-editor fragments, drives a StreamingActionController for camera, publishing and
 * recording, and walks a BroadCastStatus state machine through setState. Request callbacks and
 * delayed runnables move that state forward: stream-status polling leads to broadcast-status
 * polling and then to live, where socket events fill the chat list, like counters and particle
 * bursts. Watchdog timers and retry counters turn missing server replies into bad-network dialogs
 * that let the broadcaster stop or keep recording for a later upload. Several flags, mStatus and
 * isBroadcastStarted among them, are static, so onDestroy resets them; most flows expect
 * eventDetails and selectedSession to have been filled from the create-event response before they
 * run.
 */
package com.privono.android.broadcast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.regions.Regions;
import com.appsflyer.AppsFlyerLib;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.AccessToken;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.Splash;
import com.privono.android.adapters.CustomBaseAdapter;
import com.privono.android.adapters.EmoticonPagerAdapter;
import com.privono.android.adapters.LetterTileProvider;
import com.privono.android.adapters.RowItem;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.chatsetup.RegistrationIntentService;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;
import com.privono.android.fragments.CreateEventFragment;
import com.privono.android.fragments.SocialFragment;
import com.privono.android.fragments.VideoEditorFragment;
import com.privono.android.signals.BroadCastSignals;
import com.privono.android.stickers.ChildStickerFragment;
import com.privono.android.stickers.ParentStickerFragment;
import com.privono.android.stickers.StickerModel;
import com.privono.android.uploader.UploadService;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.BaseActivity;
import com.privono.android.util.BitmapWorkerClass;
import com.privono.android.util.ColoredRoundedTransformation;
import com.privono.android.util.RoundedTransformation;
import com.privono.android.util.SystemUIHide;
import com.pkmmte.view.CircularImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google location callbacks and the fragment listener interfaces, so the fragments
 * and the location client call straight into this activity. Every sticker and filter callback
 * below forwards to the controller only when it is a StreamingActionControllerKitKat; with any
 * other controller those calls do nothing.
 */
public class NewBroadCastPage extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, PreviewModeChangeListener, com.privono.android.fragments.CreateEventFragment$OnFragmentInteractionListener, SocialFragment.OnSocialFragmentInteractionListener, ParentStickerFragment.SceneCustomizationListener {

    //Log Flags
    private boolean HARD_CODE_FUNCTIONALITY_OR_LOG = true;
    //Tags
    private static final String TAG = "NewBroadCastPage";
    /**
     * One socket.io client per activity instance, created by the instance initializer below.
     * setSocket registers the live-feed listeners and connects it when the broadcast goes live,
     * and removeSocket disconnects it and drops every listener on stop and in onDestroy.
     */
    Socket socket;

    {
        // If the URL built by RequestManager.hostUrl is not a valid URI, the exception is only
        // printed and socket stays null for the life of this activity.
        try {
            socket = IO.socket(RequestManager.hostUrl("http://www.streaming.example/"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * isSocketConnected is flipped by the connect and disconnect listeners registered in
     * setSocket. VERBOSE gates most debug logging, including the ping thread's only output.
     */
    boolean isSocketConnected, VERBOSE = false;
    /**
     * Run counters for the most recent merged chat row. addFeedToAdapter bumps the one matching
     * the feed type each time an event folds into the previous row, and resets all four to 0
     * whenever it appends a new row, so each counter reads as the number of extra users folded
     * into the current row.
     */
    private int mLiked = 0, mFollowed = 0, mshared = 0, mjoined = 0;
    /**
     * Picasso target for the latest viewer-image fetch. It is kept in a field because Picasso
     * holds Target objects only weakly; each FetchBitmapMethod call replaces it.
     */
    Target target = null;
    /**
     * True while the viewer profile popup is up. A back press, a tap on the outside-click view and
     * a rotation to landscape all slide the popup out and clear this flag.
     */
    boolean isProfilePopupVisible = false;
    /**
     * Viewer bitmaps keyed by user id, filled by putNewProfileImage and read by
     * LikeParticleEmitter. A cached id lets later likes and joins animate at once instead of
     * fetching the image again.
     */
    public HashMap<String, Bitmap> viewersProfileImages;
    /**
     * Likes per viewer id, incremented by the videoLiked listener and read by showProfilePopup.
     * setSocket(true) clears it when a new live session starts.
     */
    HashMap<String, Integer> userLikeMap;
    /**
     * interactionCount is the number shown on the chat badge: validStateBroadcastLive and
     * setSocket zero it, and incrementInteractions raises it for follows, shares and viewer
     * messages. likeCount counts every videoLiked event.
     */
    public int interactionCount = 0, likeCount = 0;
    /**
     * Bound to the UI thread's looper when the activity is constructed; onDestroy removes anything
     * still queued on it.
     */
    Handler socketHandler = new Handler();
    /**
     * Guards the filter panel slide. openFilters and closeFilters skip their work while a 200 ms
     * slide is running, and the slide's end callback clears the flag.
     */
    boolean animateRunning = false;
    /**
     * Direction of the next animateButtons call: true slides the action and event-detail panels
     * off screen, false slides them back. Every call flips it.
     */
    private boolean showingButtons = true;
    /**
     * destroyed is what PostExecuteCallback.isDestroyed reports. pauseStreaming follows the
     * swipe-down and swipe-up states. waitApiRunning makes the status callbacks skip their results
     * while a stream-quality bind is pending.
     */
    boolean destroyed = false, pauseStreaming = false, waitApiRunning = false;
    /**
     * Set just before a share intent is started, by shareOnWhatsapp and
     * shareBasedOnPriorityPackage.
     */
    private boolean shareonWhatsapp = false;
    /**
     * Read by setState(STATE_BROADCAST_STOP) to choose the server call and whether to fall back to
     * STATE_DEFAULT. onBackPressed sets one of them just before the stop, and setState clears both
     * once it has used them.
     */
    boolean isBroadcastStoppedOnLivestrating = false, isBroadcastStoppedPreLivestarting = false;

    /**
     * Set in onPause when a live broadcast had to be stopped there. The next onResume consumes it
     * to show the interrupted dialog once, and callOnBackPressed refuses to leave while it is set.
     */
    private boolean isForceExitBroadcast = false;

    /**
     * Two-minute countdown started by startInternetCheckCountDownTimer; when it runs out the
     * bad-network dialog is shown. Null whenever no countdown is running.
     */
    private CountDownTimer internetCheckTimer = null;
    /**
     * Counts removeRTMPSubscriber attempts. callMethodsToGoLive resets it to 0, and after the
     * tenth attempt startRTMPTimer gives up and sends QUIT to the controller.
     */
    int RtmpTimerCount = 0;
    /**
     * RequestCounter counts scheduled status polls, stream and broadcast alike; past 100 the
     * polling ends in handleOnRtmpError. width and height are the screen size in pixels, captured
     * once in onCreate.
     */
    private int RequestCounter = 0, width, height;
    /**
     * Static, and in this class only read back through getRTMPIP.
     */
    public static String rtmpIP = null;

    // Instance of the controller for interaction between view and streamer
    public StreamingActionController mController;
    /**
     * Created on the first CameraPreviewStartedSignal. mHandler delivers filter thumbnails to it,
     * and openFilters and closeFilters call it directly, so the filter panel must not open before
     * it exists.
     */
    FiltersFragment mFilterFragment;
    /**
     * Emoticon pager set up in setUpOverlay; it starts on page 0 and keeps one page on each side
     * loaded.
     */
    private ViewPager mEmoticonChooser;
    // Boolean For Streaming status
    public static boolean isBroadcastTimer = false, isBroadcastStarted = false, isBroadcastStopped = false, checkYoutubeAutoComplete = false, toTweet = false, toFbPost = false;
    /**
     * mEventName holds the last name sent to the server; displayBroadcastViews and the tweet text
     * read it. editEventName and editDescription are rebuilt by each editEventRequest.
     */
    private String editEventName = "", editDescription, mEventName = "";
    /**
     * Locality from getAddress. While it is null, the location is left out of the event
     * description, the tweet text and the WhatsApp text. The stop state clears it.
     */
    String eventLocation = null;

    /**
     * WatchingNow is the last formatted viewer count from the currentlyWatching event. tweetMsg is
     * built in startBroadcast and reused by the Twitter, Facebook and priority-package share
     * texts.
     */
    public static String WatchingNow = null, tweetMsg = "";
    /**
     * Display text for the geocoded place, written together with eventLocation in getAddress.
     */
    public static String addressText = "";

    /**
     * When true, filters_inject_frag stays visible after animateButtons slides the panels back in.
     */
    public static boolean firsttime = false;

    /**
     * Most recent fix, from getLastLocation at start-up and then from onLocationChanged.
     * editEventRequest reads it for the coordinates.
     */
    private Location mLastLocation;

    Resources res;
    /**
     * The app_settings preferences; user name, login id, profile picture URL, share toggles and
     * tokens are all read from here.
     */
    SharedPreferences prefs;

    // get count of number of chat comments here
    public int chat_notification_num = 0;

    // Instances of the List and adapter
    public List<RowItem> rowItems;
    /**
     * rowItems is the adapter's backing list. addFeedToAdapter and setSocket change it directly,
     * and only the later notifyDataSetChanged call refreshes the list.
     */
    public CustomBaseAdapter adapter;
    public ListView listView;

    /**
     * Becomes true when the camera preview has started and gates the filter and flash buttons;
     * onDestroy clears it.
     */
    private boolean filtersLoaded = false;
    /**
     * filtersOpen records whether the filter panel is shown, so back presses and rotation close it
     * first. Once speedTestDone is set, the switch-camera button is ignored on 4.3+.
     */
    private boolean filtersOpen = false, speedTestDone = false;

    /**
     * The fragment handed over in onFragmentInteraction. It is held until the create-event
     * response arrives and switchToSocialFragment swaps it into the main container.
     */
    Fragment tempSocialFrag;
    /**
     * stopEveryThingAndGoBack is armed by a first back press for 2.5 s, or by the stop
     * confirmation, and makes the next onBackPressed stop the broadcast. isStopping is set once
     * that stop sequence has begun.
     */
    boolean stopEveryThingAndGoBack = false, isStopping = false;

    /**
     * Static; onDestroy resets it so a new instance starts without a fetched location.
     */
    public static boolean isLocationFetched = false;

    /**
     * Default display, used once in onCreate to read the screen size.
     */
    private Display display;
    /**
     * The profile popup container that is slid in and out with YoYo animations.
     */
    RelativeLayout profilePopup;

    private String[] names = new String[]{"Alex", "Sam", "Chris", "Jordan", "Taylor", "Morgan", "Casey", "Riley", "Jamie", "Drew"};
    private String[] messages = new String[]{"Nice Stream Dude!", "Wow!!", "It's so awesome!", "Great views", "Daaru peete hai..",
            "Alex bhai..", "Issue aa raha hai..", "Weed!", "Awesome!", "Protein.."};
    /**
     * What value for handleFilterThumbnail messages; mHandler acts only on this code.
     */
    private static final int MSG_SET_FILTER_THUMBNAIL = 1;
    /**
     * Drawable saved by setOverlayResource, drawn when setOverlay is called with a negative id.
     */
    private int mResId;

    /**
     * Static thumbnail URL of the created event, set only when the social fragment is visible as
     * the create-event response arrives.
     */
    public static String eventThumbnailUrl;

    // delivers filter thumbnails on the UI thread
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The thumbnail is dropped if the filters fragment has not been created yet; arg1
            // carries the filter index and obj the bitmap.
            if (msg.what == MSG_SET_FILTER_THUMBNAIL && mFilterFragment != null) {
                mFilterFragment.setFilterThumbnail((Bitmap) msg.obj, msg.arg1);
            }
        }
    };

    /**
     * Registers for in-app signals through BaseActivity from the constructor, before onCreate
     * runs; the signals handled in onEvent below depend on this.
     */
    public NewBroadCastPage() {
        super.registerForInAppSignals(true);
    }

    /**
     * Stores the drawable that a later setOverlay call with a negative drawableId falls back to.
     */
    @Override
    public void setOverlayResource(int drawableRid) {
        this.mResId = drawableRid;
    }

    @Override
    public void setOverlay(float offsetX, float offsetY, int drawableId) {

        // A negative drawableId means draw the resource saved by setOverlayResource; zero or more
        // is drawn as given. For example, setOverlay(x, y, -1) draws the saved resource at that
        // offset.
        if (mController instanceof StreamingActionControllerKitKat)
        if (drawableId < 0)
            ((StreamingActionControllerKitKat) mController).addOverlay(offsetX, offsetY, this.mResId);
        else
            ((StreamingActionControllerKitKat) mController).addOverlay(offsetX, offsetY, drawableId);
    }

    @Override
    public void toggleButtonsAnimation(boolean visibility) {
        // Animates only when the requested visibility differs from the last one, so repeated calls
        // with the same value do nothing. mAssetsVisible and showingButtons are separate flags
        // that both start true.
        if (mAssetsVisible != visibility) {
            mAssetsVisible = visibility;
            animateButtons();
        }
    }

    @Override
    public void setOverlays(ArrayList<com.privono.android.stickers.ChildStickerFragment$ThemeModel> list) {
        // Hands the whole theme list to the KitKat controller; other controllers ignore it, like
        // the other sticker callbacks.
        if (mController instanceof StreamingActionControllerKitKat)
        ((StreamingActionControllerKitKat) mController).addOverlays(list);
    }

    @Override
    public void setOverlay(StickerModel model) {
        if (mController instanceof StreamingActionControllerKitKat)
        ((StreamingActionControllerKitKat) mController).addOverlay(model);
    }

    @Override
    public void setFilter(final int filterType, boolean setDefault) {
        // setDefault is passed through unchanged to the controller.
        if (mController instanceof StreamingActionControllerKitKat)
        ((StreamingActionControllerKitKat) mController).setFilter(filterType, setDefault);
    }

    // Mark::- Filter Thumbnail methods
    @Override
    public void triggerFilterThumbnail(int thumbnailWidth, int thumbnailHeight) {
        Log.d(TAG, "request received for filter thumbnail capture");
        // Thumbnail capture runs inside the KitKat controller; the frames come back through
        // handleFilterThumbnail.
        if (mController instanceof StreamingActionControllerKitKat)
        ((StreamingActionControllerKitKat) mController).triggerFilterThumbnail(thumbnailWidth, thumbnailHeight);
    }

    @Override
    public void stopFilterThumbnail() {
        Log.d(TAG, "request received for stopping thumbnail capture");
        if (mController instanceof StreamingActionControllerKitKat)
        ((StreamingActionControllerKitKat) mController).stopFilterThumbnail();
    }

    /**
     * Reached from the GL thread with a scaled frame. The index goes into arg1 and the bitmap into
     * obj, so mHandler can hand both to FiltersFragment on the UI thread.
     */
    public void handleFilterThumbnail(Bitmap scaledBitmap, int filterIndex) {
        // trigger a message to display the bitmap on newBroadCastPage UI thread and not GLThread..
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_FILTER_THUMBNAIL, filterIndex, 0, scaledBitmap));
    }
    // End Filter thumbnail methods

    // Location based utils
    // Google client to interact with Google API
    public GoogleApiClient mGoogleApiClient;

    // boolean flag to toggle periodic location updates
    private boolean mRequestingLocationUpdates = false;

    /**
     * Built by createLocationRequest, which onCreate calls only when Google Play services are
     * available; otherwise it stays null.
     */
    private LocationRequest mLocationRequest;

    /**
     * Coordinates from the last fix, or the fixed fallback values set in startLocationUpdates and
     * setDefaultLocation when there is none.
     */
    private double mlatitude;
    private double mlongitude;

    /**
     * The user's location opt-in. It decides whether coordinates go into editEventRequest, whether
     * the location text is shown, and whether the address is resolved.
     */
    boolean isLocationTogglePressed = false;

    /**
     * Tracks the Google API client: set in onConnected, cleared in onConnectionFailed.
     */
    private boolean isGoogleClientConnected = false;

    // Location updates intervals in sec
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 100; // 100 meters

    /**
     * Checked by checkGpsEnabled and isGpsEnabled for the GPS and network providers.
     */
    LocationManager lm;
    // CheckBox
    public static boolean flashmode = false, colorfilters = false;
    /**
     * Flash and filter buttons; their click handlers act only after filtersLoaded is set.
     */
    ImageView flashImageView, filterImageView;
    /**
     * The controller's filter settings. changeFlashMode rotates its flash mode, and the
     * FilterChangeSignal carries it back to the controller.
     */
    FilterManager mFilter;

    //Session Who is logged in
    Session selectedSession;
    /**
     * Assigned when the create-event response is parsed. The stream id, stream keys, event id and
     * name used throughout this class all come from it, so those paths need it set.
     */
    EventDetails eventDetails;

    // Constants
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    // Objects
    private final int STATUS_POLLING_TIME_GAP = 800;

    /**
     * Shows the broadcast clock written by updateTimerThread.
     */
    TextView timerTextView;
    /**
     * Wall-clock millisecond count at which the broadcast clock started. onStart resets it when a
     * live broadcast resumes, and the stop state sets it back to 0.
     */
    Long startTime = 0L;
    private Timer RtmpTimer, RequestTimer;
    private CountDownTimer timer1;
    long timeInMilliseconds = 0L;
    /**
     * Added to the elapsed time in updateTimerThread; the stop state resets it to 0.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    Handler timerHandler = new Handler();
    /**
     * Scratch fields that updateTimerThread reuses on every tick.
     */
    int secs, mins, hours;
    /**
     * Carries the status poll runnables and the 2.5 s back-press disarm; handleOnRtmpError and
     * onDestroy clear its callbacks.
     */
    Handler PollingHandler = new Handler();

    /**
     * Found in setUpOverlay, so they are null until callMethodsToGoLive has run;
     * validStateBroadcastLive and the socket listeners use them.
     */
    public TextView tv_chat_num, tv_num_watching;
    public RelativeLayout rl_chat_view, rl_action_chat;
    /**
     * Set once the server accepts the uploaded profile picture, so onStart does not upload it
     * again; newProfilePictureUrl holds the S3 URL between the upload and that response.
     */
    boolean isProfilePictureUpdated = false;
    String newProfilePictureUrl = "";

    /**
     * Starts true. On 4.3+ the first back press outside a broadcast clears it and re-enters
     * onBackPressed 500 ms later; the second pass sets it back to true and pauses the view.
     */
    private boolean waitForCameraRendererToStopEncoding = true;
    /**
     * mIsPreLiveStarting is raised by swipedUp, consumed by the livestarting state and cleared on
     * stop. mIsContinueWithUploadDialogShowing blocks polling and the internet dialog while the
     * bad-network choice is up. mIsStartUploadAPICallNeededBeforeUpload records that the
     * upload-start request failed.
     */
    boolean mIsPreLiveStarting = false, mIsStoppedOnRecordingOnlyWithUploadLater = false, isDestroyed = false, mIsContinueWithUploadDialogShowing = false, mIsStartUploadAPICallNeededBeforeUpload = false;
    /**
     * Set when the live UI and socket have been set up, so repeated live poll results do not run
     * them again; callMethodsToGoLive clears it.
     */
    private boolean mIsLive = false;

    /**
     * States of the broadcast flow. setState gives each one its UI step and its next network step.
     */
    public static enum BroadCastStatus {
        STATE_DEFAULT,
        STATE_SWIPED_UP,
        STATE_SWIPED_DOWN,
        STATE_START_STREAMING,
        STATE_BROADCAST_TESTING,
        STATE_STREAM_READY,
        STATE_STREAM_INACTIVE,
        STATE_STREAM_ACTIVE,
        STATE_BROADCAST_GO_LIVE,
        STATE_BROADCAST_READY,
        STATE_BROADCAST_TESTSTARTING,
        STATE_BROADCAST_LIVESTARTING,
        STATE_BROADCAST_LIVE,
        STATE_BROADCAST_STOP,
        STATE_BROADCAST_COMPLETE,
        STATE_RECORD_ONLY,
        STATE_RECORD_WITH_UPLOAD_LATER,
        STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER,
        ;

        // Falls back to STATE_STREAM_INACTIVE for unknown or null names
        public static BroadCastStatus realValueOf(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                return STATE_STREAM_INACTIVE;
            }
        }
    }

    /**
     * Static so that other classes can read it. setState writes it before its switch, so every
     * case and every method it calls sees the new value; onDestroy resets it to STATE_DEFAULT.
     */
    public static BroadCastStatus mStatus = BroadCastStatus.STATE_DEFAULT;
    /**
     * The state at the moment the broadcaster chose to continue recording and upload later.
     */
    BroadCastStatus mStatusOnRecordTransition = BroadCastStatus.STATE_DEFAULT;

    /**
     * Cleared by each startBroadcast and set by SocialMediaPost. setState(STATE_BROADCAST_LIVE)
     * calls SocialMediaPost only when this is already true.
     */
    private boolean isUploaded = false;

    /**
     * Application context stored statically in onCreate and returned by
     * getAppilcationContextPublic.
     */
    public static Context applicationContext = null;

    /**
     * API 18 (Android 4.3). At or above it the camera runs through resumeView and pauseView,
     * recordings are made and the continue-recording option is offered; below it startCamera and
     * stopCamera are used.
     */
    public static final int CUTOFF_SDK = android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    /**
     * Minimum free storage and free memory in megabytes, compared in checkStorageAndMemory.
     */
    private int MINIMUM_STORAGE_MB_SPACE = 150, MINIMUM_MEMORY_MB_SPACE = 60;

    /**
     * S3 transfer manager built in onCreate; checkForProfilePicUpload uses it to upload the
     * profile picture.
     */
    TransferManager transferManager = null;
    /**
     * One-shot guard for popTheStickerFragment; launchStickerFragment resets it.
     */
    private boolean mIsStickerFragmentPopped = false;
    /**
     * Last visibility passed to toggleButtonsAnimation.
     */
    private boolean mAssetsVisible = true;
    /**
     * Pixel sizes for 10, 30 and 70 dp, computed once in onCreate for the device density.
     */
    private int scaledPixel_10Dp, scaledPixel_30Dp, scaledPixel_70Dp;

    // updates the broadcast timer text every second
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // Elapsed time runs from startTime, which onStart resets when a live broadcast
            // resumes, so the clock then counts from the resume.
            timeInMilliseconds = System.currentTimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // For example, 3,725,000 ms gives 3725 s, 62 min and 1 h; the modulos then leave 5 s
            // and 2 min, shown as 01:02:05.
            secs = (int) (updatedTime / 1000);
            mins = secs / 60;
            hours = mins / 60;
            secs = secs % 60;
            mins = mins % 60;
            timerTextView.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, mins, secs));
            // Reschedules itself every second until validStateStopBroadCast removes it or
            // onDestroy clears timerHandler.
            timerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Sets up preferences, tile provider, maps, views, GCM registration, the S3 transfer manager,
     * the location client and the chat list, then adds CreateEventFragment. The streaming flow
     * continues only after that fragment calls onFragmentInteraction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_mode_new);

        prefs = getSharedPreferences("app_settings", 0);
        res = getResources();
        // Letter-tile size and provider used for viewers who have no usable profile image in
        // showProfilePopup.
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size_liveStats);
        tileProvider = new LetterTileProvider(this);

        viewersProfileImages = new HashMap<String, Bitmap>();
        userLikeMap = new HashMap<String, Integer>();

        // find profile popup view
        profilePopup = (RelativeLayout) findViewById(R.id.channelinfopopup_actual);

        // handle click on dummy view
        findViewById(R.id.dummy_viewFor_OutsideClickHandling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen dummy view catches taps outside the popup, but acts only while
                // the popup is shown.
                if (isProfilePopupVisible) {
                    findViewById(R.id.channelInfoPopupOverlay).setVisibility(View.GONE);

                    YoYo.with(Techniques.SlideOutDown).duration(300L).playOn(profilePopup);
                    isProfilePopupVisible = false;
                }
            }
        });

        // initailize timer textview
        timerTextView = (TextView) findViewById(R.id.timerTextView);

        // The ping thread only writes a log line, and only when VERBOSE is set.
        ping("http://www.streaming-alt.example");

        // Stored statically for getAppilcationContextPublic before the Facebook SDK is initialised
        // with the same context.
        applicationContext = getApplicationContext();
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());

        // get access to controls and instantiate objects here..
        flashImageView = (ImageView) findViewById(R.id.imageviewflashfullscreenmodeNew);
        filterImageView = (ImageView) findViewById(R.id.imageviewfiltercolorsfullscreenmodeNew);

        // GCM registration is started until the sent_updated_token preference is set. On an
        // unsupported device checkPlayServicesForGcm finishes this activity.
        if (!prefs.getBoolean("sent_updated_token", false)) {
            if (checkPlayServicesForGcm()) {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            }
        }
        // scaled pixel values for x and y coords
        scaledPixel_10Dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // The dp values are converted for this device's density; for example, 10 dp at density 3.0
        // gives 30 px.
        scaledPixel_30Dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        scaledPixel_70Dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                "us-east-1:COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                Regions.US_EAST_1 // Region
        );

        // Profile picture uploads go through this manager with the Cognito credentials built just
        // above.
        transferManager = new TransferManager(credentialsProvider);

        // if google play services exists
        if (checkPlayServices()) {
            // build google api client instance
            buildGoogleApiClient();

            // createing location request instance
            createLocationRequest();
        }

        // Location manager for the provider checks; the fused location updates go through
        // mGoogleApiClient instead.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // get height and width of screen in pixels
        display = getWindowManager().getDefaultDisplay();
        // Screen size in pixels, read once here. updateListViewHeight and setUpDrawer keep using
        // these values after a rotation.
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        // Instances of the List and adapter
        rowItems = new ArrayList<RowItem>();

        listView = (ListView) findViewById(R.id.listfullscreenmodeNew);
        adapter = new CustomBaseAdapter(this, rowItems);
        listView.setAdapter(adapter);
        // The chat list stays hidden until addFeedToAdapter shows it with its first row.
        listView.setVisibility(View.GONE);
        // The flow starts at the create-event screen; callMethodsToGoLive runs only after the
        // event has been created.
        loadCreateEventFragment();
    }

    /**
     * True when the launching intent carries CHECK_EVENT_STATUS, whatever its value.
     */
    public boolean getEventCreatedStatus() {
        return this.getIntent().hasExtra("CHECK_EVENT_STATUS");
    }

    /**
     * Starts a new thread on every call; the thread only logs the URL when VERBOSE is set.
     */
    public void ping(final String url) {
        pingThread = new Thread() {
            @Override
            public void run() {
                if (VERBOSE)
                    AppLibrary.log_d("NewBroadCastPage", "Pinging " + url);
            }
        };
        pingThread.start();
    }

    private Thread pingThread;

    // This method return the rmtp IP adderess...
    public String getRTMPIP() {
        // Returns the static rtmpIP value, which stays null unless something assigns it.
        return rtmpIP;
    }

    public boolean getLocationTogglePressed() {
        return isLocationTogglePressed;
    }

    public StreamingActionController getController() {
        return mController;
    }

    // interface to listen social fragment share socialmedia button clicks.
    public void SocialFragmentCameraChange() {
        // The social fragment's camera switch takes the same restart path as the on-screen switch
        // button.
        switchCameraClicked();
    }

    public void setLocationTogglePressed(boolean isLocationTogglePressed) {
        this.isLocationTogglePressed = isLocationTogglePressed;
    }

    /**
     * Finds the chat and watching views used by validStateBroadcastLive and the socket listeners,
     * so it has to run before the broadcast goes live; callMethodsToGoLive calls it.
     */
    private void setUpOverlay() {

        tv_chat_num = (TextView) findViewById(R.id.tv_chat_num);
        rl_chat_view = (RelativeLayout) findViewById(R.id.rl_chat_view);
        rl_action_chat = (RelativeLayout) findViewById(R.id.rl_action_chat);
        tv_num_watching = (TextView) findViewById(R.id.tv_num_watching_new);

        getCircularImage();

        mEmoticonChooser = (ViewPager) findViewById(R.id.emoticonViewPager);
        // Create the emoticon adapter
        new EmoticonPagerAdapter(this, mEmoticonChooser, getSupportFragmentManager());

        // The emoticon adapter is built above and not stored; the pager keeps one page on each
        // side loaded and opens on page 0.
        mEmoticonChooser.setOffscreenPageLimit(1);
        mEmoticonChooser.setVisibility(View.VISIBLE);
        mEmoticonChooser.setCurrentItem(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AppLibrary.log_i("Publishing Tag", "onResume called");
        // The camera is resumed only once CreateEventFragment exists but is hidden, that is, after
        // the flow has moved past it. A set Splash.isCameraOpenChecker skips one resume and is
        // cleared just below.
        if (getSupportFragmentManager().findFragmentByTag("CreateEventFragment") != null) {
            if (Build.VERSION.SDK_INT >= CUTOFF_SDK && !Splash.isCameraOpenChecker && !getSupportFragmentManager().findFragmentByTag("CreateEventFragment").isVisible()) {
                // resume camera view
                if (mController != null) {
                    try {
                        // If the camera cannot be resumed, the screen is closed through
                        // callOnBackPressed.
                        mController.resumeView();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callOnBackPressed();
                    }
                }
            }
        }
        Splash.isCameraOpenChecker = false;
        checkPlayServices();

        // onPause sets this flag when it had to stop a live broadcast, and onResume shows the
        // interrupted dialog once for it.
        if (isForceExitBroadcast) {
            isForceExitBroadcast = false;

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewBroadCastPage.this, AlertDialog.THEME_HOLO_DARK);

            alertDialog.setTitle("Broadcast Interrupted");
            alertDialog.setMessage("Oops! You left your broadcast midway.\n\nWe've saved it for you!");

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
        } else {
            // With no pending interruption, any running timer1 is cancelled.
            if (timer1 != null) {
                timer1.cancel();
            }
        }

        com.facebook.appevents.AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
        AppLibrary.log_i("Publishing Tag", "onPause called");
        // On 4.3+ the preview is paused whenever CreateEventFragment is hidden, mirroring the
        // resume check in onResume.
        if (Build.VERSION.SDK_INT >= CUTOFF_SDK && !getSupportFragmentManager().findFragmentByTag("CreateEventFragment").isVisible()) {
            if (mController != null) {
                mController.pauseView();
            }
        }

        // A live broadcast does not continue past a pause: the server is told to complete it, and
        // isForceExitBroadcast makes the next onResume show the dialog.
        if (mController.isPublishing() && isBroadcastStarted && mStatus == BroadCastStatus.STATE_BROADCAST_LIVE) {
            Toast.makeText(getApplicationContext(), "Broadcast Interrupted", Toast.LENGTH_SHORT).show();
            stopBroadcastOnLiveSilently();

            isForceExitBroadcast = true;
        }

        com.facebook.appevents.AppEventsLogger.deactivateApp(this);
    }

    /**
     * Back is handled in layers: close the profile popup; otherwise hide CreateEventFragment's
     * recorded-screen popup; otherwise stop a broadcast, close the filters, or stop the camera and
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (isProfilePopupVisible) {
            findViewById(R.id.channelInfoPopupOverlay).setVisibility(View.GONE);

            YoYo.with(Techniques.SlideOutDown).duration(300L).playOn(profilePopup);
            isProfilePopupVisible = false;
        } else {
            // A popup tag other than Gone means CreateEventFragment's popup is up, so back only
            // hides it.
            if (Build.VERSION.SDK_INT >= CUTOFF_SDK && !CreateEventFragment.getPopupTag().equals("Gone")) {
                CreateEventFragment createEventFragment = (CreateEventFragment)
                        getSupportFragmentManager().findFragmentByTag("CreateEventFragment");

                if (createEventFragment != null) {
                    if (createEventFragment.isVisible()) {
                        createEventFragment.setPopupVisibilityGone(true);
                    }
                }
                AppLibrary.log_d("NewBroadCastPage", "Hiding the Recorded Screen Popup");
            } else {
                AppLibrary.log_d(TAG, "OnBackPress called");
                // Once a stop has begun and the broadcast flag is cleared, further back presses
                // are ignored.
                if (!isBroadcastStarted && isStopping) {
                    return;
                }

                // Armed stop: record where the broadcast was, so setState(STATE_BROADCAST_STOP)
                // knows which server call to make and whether to return to STATE_DEFAULT.
                if (stopEveryThingAndGoBack) {
                    stopRTMPTimer();
                    StopPollingRequestTimer();


                    isBroadcastStarted = false;

                    // Go-live and live set no flag, so the state stays STATE_BROADCAST_STOP.
                    // Livestarting asks the server to stop the pending start, recording for a
                    // later upload opens the video editor, and every other state counts as stopped
                    // before livestarting.
                    if (mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING ||
                            mStatus == BroadCastStatus.STATE_BROADCAST_GO_LIVE ||
                            mStatus == BroadCastStatus.STATE_BROADCAST_LIVE) {
                        if (mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING) {
                            isBroadcastStoppedOnLivestrating = true;
                        }
                    } else if (mStatus == BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER) {
                        // The same flag is also written into CreateEventFragment's static field.
                        mIsStoppedOnRecordingOnlyWithUploadLater = CreateEventFragment.mIsRecordingWithUploadLater = true;
                    } else {
                        isBroadcastStoppedPreLivestarting = true;
                    }

                    setState(BroadCastStatus.STATE_BROADCAST_STOP);
                    isStopping = true;
                    // NewBroadCastPage$44 runs 1 s after the stop state has been applied.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new NewBroadCastPage$44(NewBroadCastPage.this).run();
                        }
                    }, 1000);
                    return;
                } else if (isBroadcastStarted) {
                    // The first press during a broadcast only arms the stop. A second press within
                    // 2500 ms, before the runnable below disarms it, takes the branch above.
                    Toast.makeText(getApplicationContext(), "Stop Streaming? Press Back Again!", Toast.LENGTH_SHORT).show();
                    stopEveryThingAndGoBack = true;

                    PollingHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            stopEveryThingAndGoBack = false;
                        }
                    }, 2500);

                    return;
                } else if (filtersOpen) {
                    // With the filter panel open, back only closes it.
                    closeFilters();
                } else {
                    // Not broadcasting: the watchdogs are stopped and, if the camera flow is
                    // active, publishing is stopped before the screen is left.
                    stopRTMPTimer();
                    StopPollingRequestTimer();
                    if (getSupportFragmentManager().findFragmentByTag("CreateEventFragment") != null && !getSupportFragmentManager().findFragmentByTag("CreateEventFragment").isVisible()) {
                        if (mController != null) {
                            // stop previewView before calling onPause(which is async call)
                            stopPublishingStream();
                            if (Build.VERSION.SDK_INT >= CUTOFF_SDK) {
                                // On 4.3+ this takes two passes. The first pass finds the flag
                                // true, clears it and re-enters onBackPressed 500 ms later. The
                                // second finds it false, sets it back, pauses the view and falls
                                // through to leave, so the pause comes 500 ms after publishing
                                // stopped.
                                if (!waitForCameraRendererToStopEncoding) { // for 4.3+ devices
                                    waitForCameraRendererToStopEncoding = true;
                                    if (mController != null) {
                                        mController.pauseView();
                                    }
                                } else {
                                    waitForCameraRendererToStopEncoding = false;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onBackPressed();
                                        }
                                    }, 500);
                                    return;
                                }
                            } else {
                                // for pre 4.3 devices
                                mController.stopCamera();
                            }
                        }
                    }
                    // Returns to STATE_DEFAULT, which schedules validStateBroadcastComplete 2 s
                    // later, then leaves; an exception from the framework back handling is only
                    // printed.
                    setState(BroadCastStatus.STATE_DEFAULT);
                    try {
                        super.onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }
    }

    /**
     * Leaves through the framework back handling and skips the layers above. It does nothing while
     * an interrupted-broadcast dialog is still pending.
     */
    public void callOnBackPressed() {
        try {
            if (!isForceExitBroadcast) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        isLocationFetched = false;
        // Set first, so the request callbacks report isDestroyed() as true from here on.
        destroyed = true;
        filtersLoaded = false;
        if (mController != null) {
            // actionPublish toggles publishing, so it is called only while publishing, to turn
            // publishing off before the controller is destroyed.
            if (mController.isPublishing()) {
                mController.actionPublish();
            }
            mController.destroy();
            mController = null;
        }
        removeSocket();
        stopRTMPTimer();
        StopPollingRequestTimer();
        stopInternetCheckCountDownTimer();
        PollingHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);
        // These flags are static and would otherwise carry over into the next instance of this
        // screen.
        isBroadcastTimer = isBroadcastStarted = false;
        mStatus = BroadCastStatus.STATE_DEFAULT;
        socketHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Any exception while clearing the cache is swallowed, so a partial delete is not reported.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete. The first child that cannot be deleted stops the walk and returns false,
     * leaving the rest in place. A plain file skips the loop and is deleted directly, and the
     * cache directory itself is removed last.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    @Override
    public void onEvent(BroadCastSignals.BaseSignal baseSignal) {
        AppLibrary.log_d(TAG, "caught Base Signal: " + baseSignal.getClass().getName());
        // if camera preview has loaded, give user option to set filters
        if (baseSignal instanceof BroadCastSignals.CameraPreviewStartedSignal) {
            // The preview is running, so the filter and flash buttons start working.
            filtersLoaded = true;
            // A fragment still attached under filter_frag is reused. Otherwise a new one gets the
            // controller's FilterManager serialized under filter_instance; colorfilters stays
            // false when the controller has none, which keeps the filter button hidden once live.
            if (getSupportFragmentManager().findFragmentByTag("filter_frag") != null) {
                // filter already exists, just is not visible.
                mFilter = mController.getFilter();
            } else {
                // delegate creation of the filter fragment
                colorfilters = true;
                Fragment frag = new FiltersFragment();
                mFilterFragment = (FiltersFragment) frag;
                if (frag != null) {
                    mFilter = mController.getFilter();
                    if (mFilter != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("filter_instance", mFilter);
                        frag.setArguments(bundle);
                        // add the fragment in below view
                        getSupportFragmentManager().beginTransaction().replace(R.id.filters_inject_frag,
                                frag, "filter_frag").commit();
                    } else {
                        colorfilters = false;
                    }
                } else {
                    colorfilters = false;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
        // if a new filter has been selected
        else if (baseSignal instanceof BroadCastSignals.FilterChangeSignal) {
            // Posted by changeFlashMode; it carries the updated FilterManager back to the
            // controller.
            BroadCastSignals.FilterChangeSignal filterSignal = (BroadCastSignals.FilterChangeSignal) baseSignal;
            if (mController != null && filterSignal.getFilter() != null) {
                mController.setNewFilter(filterSignal.getFilter());
            }
        }
        // access session list
        else if (baseSignal instanceof BroadCastSignals.SessionAccessSignal) {
            BroadCastSignals.SessionAccessSignal sessionSignal = (BroadCastSignals.SessionAccessSignal) baseSignal;
            AppLibrary.log_i("NewBroadCastPage", "event handling posts: " + baseSignal.getClass().getName());
            AppLibrary.log_i("NewBroadCastPage", "event id: " + sessionSignal.getSessionId());
        }
        // restart broadcast
        else if (baseSignal instanceof BroadCastSignals.RestartBroadCastSignal) {
            BroadCastSignals.RestartBroadCastSignal broadCastRestart = (BroadCastSignals.RestartBroadCastSignal) baseSignal;
            // restart broadcasting
            if (mController != null) {
                mController.restartController(broadCastRestart);
            }
        }
        // result for speed test
        else if (baseSignal instanceof BroadCastSignals.SpeedTestResults) {
            // From here on, the switch-camera button is ignored on 4.3+.
            speedTestDone = true;

            BroadCastSignals.SpeedTestResults speedTestResults = (BroadCastSignals.SpeedTestResults) baseSignal;

            if (speedTestResults != null && speedTestResults.getFormat() != null) {
                String format = speedTestResults.getFormat();
                String streamQuality = BroadCastSettings.qualityFromFormat(format);
                selectedSession.setFormat(format);
                // While waitApiRunning is set, the status callbacks skip their results, so no poll
                // can move the state until bindQualityCallback reports the quality bind.
                waitApiRunning = true;
                bindStreamQuality(eventDetails.getPresentStreamId(), format);
                if (mController != null) {
                    // The restart carries the quality name and the stream key for the measured
                    // format, so streaming restarts on the key that matches the bound quality.
                    BroadCastSignals.RestartBroadCastSignal signal = new BroadCastSignals.RestartBroadCastSignal(streamQuality, false);
                    signal.setOtherParams(eventDetails.getStreamKeys().get(format), format);
                    mController.restartController(signal);
                }
            } else {
                // With no measured format, the current state is applied again so that its polling
                // carries on.
                setState(mStatus);
            }

        } else if (baseSignal instanceof BroadCastSignals.NewBroadCastStatus1) {
            BroadCastSignals.NewBroadCastStatus1 nStatus = (BroadCastSignals.NewBroadCastStatus1) baseSignal;
            setState(nStatus.getStatus());
        } else if (baseSignal instanceof BroadCastSignals.ErrorSignal) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * prepare must run before the filter is read back, and callMethodsToGoLive sets the stream key
     * before calling this.
     */
    public void setUpBroadCast() {
        mController.prepare();
        mFilter = mController.getFilter();
    }

    /**
     * The CreateEventFragment tag is looked up throughout this class to decide camera resume,
     * pause and back handling. This method also sets fragmentManager, which switchToSocialFragment
     * and popTheStickerFragment rely on.
     */
    private void loadCreateEventFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment frag = new CreateEventFragment();
        fragmentTransaction.add(R.id.main_fragment_container, frag, "CreateEventFragment");
        fragmentTransaction.commit();
    }

    /**
     * Added to the same container as CreateEventFragment when a stop happens while recording for a
     * later upload.
     */
    private void loadVideoEditorFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment frag = new VideoEditorFragment();
        fragmentTransaction.add(R.id.main_fragment_container, frag, "VideoEditorFragment");
        fragmentTransaction.commit();
    }

    /**
     * True only when a SocialFragment is attached and currently visible.
     */
    private boolean getFragmentVisibility() {
        SocialFragment fragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag("SocialFragment");
        if (fragment != null) {
            if (fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    final void showConfirmAlertOnPublish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        TextView msgTextView = new TextView(this);
        msgTextView.setPadding(10, 15, 15, 10);
        msgTextView.setGravity(Gravity.CENTER);
        msgTextView.setTextColor(Color.WHITE);
        msgTextView.setTextSize(18F);
        builder.setView(msgTextView);

        // Title and message follow the current state: testing offers to go live, the two recording
        // states offer to stop recording, and anything else offers to stop the broadcast.
        if (mStatus == BroadCastStatus.STATE_BROADCAST_TESTING) {
            builder.setTitle("Start Session");
            msgTextView.setText("Lets Go live?");
        } else if (mStatus == BroadCastStatus.STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER || mStatus == BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER) {
            builder.setTitle("Stop Recording");
            msgTextView.setText("Are you done?\nYour recording will be auto-uploaded");
        } else if (mStatus == BroadCastStatus.STATE_RECORD_ONLY) {
            builder.setTitle("Stop Recording");
            msgTextView.setText("Are you done?\nYour recording will be auto-uploaded");
        } else {
            builder.setTitle("Stop Broadcast");
            msgTextView.setText("Are you done streaming?\nPeople are still watching your stream!");
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes while testing asks the server to go live. In any other state it arms the
                // stop flag, so onBackPressed stops at once without a second press.
                if (mStatus == BroadCastStatus.STATE_BROADCAST_TESTING) {
                    transitionToLive();
                } else {
                    stopEveryThingAndGoBack = true;
                    onBackPressed();
                }
            }
        });

        builder.setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setUpListeners() {
        findViewById(R.id.actionStartButtonfullscreenmode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every active streaming or recording state asks for confirmation first; any other
                // state starts the broadcast.
                switch (mStatus) {
                    case STATE_BROADCAST_TESTING:
                    case STATE_BROADCAST_GO_LIVE:
                    case STATE_BROADCAST_LIVESTARTING:
                    case STATE_BROADCAST_LIVE:
                    case STATE_RECORD_ONLY:
                    case STATE_RECORD_WITH_UPLOAD_LATER:
                    case STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER:
                        showConfirmAlertOnPublish();
                        break;
                    default:
                        startBroadcast();
                        break;
                }
            }
        });
        filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtersLoaded) {
                    showFilters();
                }
            }
        });

        findViewById(R.id.temp_btnCancelForFilters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilters();
            }
        });
        findViewById(R.id.imageviewswitchfullscreenmodeNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On 4.3+ the switch is refused once the speed test has reported; below 4.3 it
                // always restarts the controller.
                if (Build.VERSION.SDK_INT >= CUTOFF_SDK) {
                    if (!speedTestDone) {
                        switchCameraClicked();
                    }
                } else {
                    switchCameraClicked();
                }
            }
        });
        findViewById(R.id.imageviewShareBtnfullscreenmodeNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOnWhatsapp();
            }
        });

        flashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flash changes need the filter from the running preview, hence the filtersLoaded
                // check.
                if (filtersLoaded) {
                    changeFlashMode(v);
                }
            }
        });
        findViewById(R.id.btnExitfullscreenmode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button leaves through callOnBackPressed and skips the broadcast-stop
                // handling in onBackPressed.
                callOnBackPressed();
            }
        });
        findViewById(R.id.action_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateDrawer();
            }
        });

        // The chat list always scrolls to new rows and stacks them from the bottom.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
    }

    /**
     * Detects and toggles immersive mode (also known as "hidey bar" mode).
     */
    private void fullScreenModeOn() {

        SystemUIHide.turnImmersiveMode(this);

        // Set up an OnSystemUiVisibilityChange listener to check if the hide
        // bar has been pulled into view.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    // sync/close code for side drawer
    private void setUpDrawer() {
        // The drawer is sized from the screen size read in onCreate: height/2 + height/10 tall and
        // height wide. For example, height 1920 px gives 960 + 192 = 1152 px by 1920 px.
        LinearLayout drawer = (LinearLayout) findViewById(R.id.sessionFragmentContainer);
        drawer.getLayoutParams().height = height / 2 + height / 10;
        drawer.getLayoutParams().width = height;

        // create session fragment
        SessionsFragment sessionFrag = new SessionsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("event_details", eventDetails);
        sessionFrag.setArguments(bundle);
        // commitAllowingStateLoss lets this run from an animation callback even after the state
        // was saved; every call adds another SessionsFragment under session_frag.
        getSupportFragmentManager().beginTransaction().add(R.id.sessionFragmentContainer, sessionFrag, "session_frag").commitAllowingStateLoss();

        // ad click listener to view to hide drawer when clicked
        findViewById(R.id.drawer_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDrawer();
            }
        });
        findViewById(R.id.drawer_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateDrawer();
            }
        });
        // set drawer's initial state
        findViewById(R.id.sessionFragmentContainer).setVisibility(View.GONE);
    }

    final void animateDrawer() {
        final View drawerView = findViewById(R.id.drawer_info_container);
        // x of 0 or more means the drawer is on screen. It then slides to -height/2 and
        // setUpDrawer rebuilds it hidden; otherwise it slides to 0 and is made visible when the
        // 200 ms move ends.
        if (drawerView.getX() >= 0) {
            drawerView.animate()
                    .x(-height / 2)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // setup drawer
                            setUpDrawer();
                        }
                    })
                    .start();
        } else {
            drawerView.animate()
                    .x(0)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            drawerView.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        }
    }

    public void actionShareEvent(String packageName) {
        String shareBody;
        // Uses the short link when the session has one, otherwise the full view page with the
        // stream id.
        if (selectedSession.getShortURL() != null) {
            shareBody = "Check out " + eventDetails.getName()
                    + " http://short.example/" + selectedSession.getShortURL();
        } else {
            shareBody = "Check out " + eventDetails.getName()
                    + " http://www.streaming.example/viewPage?sid=" + selectedSession.getStream();
        }

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

        // Any package name containing email opens a chooser with a subject line instead of
        // targeting that package.
        if (packageName.contains("email")) {
            sharingIntent.setType("message/rfc822");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Watch Me Live On LiveApp");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Send Email"));
        } else {
            sharingIntent.setPackage(packageName);
            sharingIntent.setType("text/plain");
            if (packageName.contains("facebook") & selectedSession.getShortURL() != null) {
                shareBody = shareBody + " http://short.example/" + selectedSession.getShortURL();
            }
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

            startActivity(sharingIntent);
        }
    }

    /**
     * actionPublish flips publishing on or off, so callers check isPublishing first to get a
     * definite result.
     */
    public void actionToggle() {
        if (mController != null) {
            mController.actionPublish();
        }
    }

    /**
     * Restarts the controller with no quality name and the flag set to true; both the on-screen
     * button and SocialFragmentCameraChange end here.
     */
    public void switchCameraClicked() {
        if (mController != null) {
            mController.restartController(new BroadCastSignals.RestartBroadCastSignal(null, true));
        }
    }

    final void changeFlashMode(View view) {
        if (mFilter != null) {
            // rotateFlashMode steps to the next mode and returns its name. off, on and torch
            // choose the icon, and any other name leaves the icon as it is.
            String fMode = mFilter.rotateFlashMode();
            if (fMode.equals("off")) {
                flashImageView.setBackgroundResource(R.drawable.btn_flashoff_imageonly);
            } else if (fMode.equals("on") || fMode.equals("torch")) {
                flashImageView.setBackgroundResource(R.drawable.btn_flashon_for_eventpkg);
            }
            // onEvent picks up this signal and passes the filter to mController.setNewFilter.
            ILiveApp.getEventBus().post(new BroadCastSignals.FilterChangeSignal(mFilter));
        }
    }

    final void showFilters() {
        AppLibrary.log_d(TAG, "Show Filters: ");
        Fragment frag = getSupportFragmentManager()
                .findFragmentByTag("filter_frag");
        // Opens only when the filters fragment is attached under filter_frag.
        if (frag != null) {
            openFilters();
        }
    }

    private void openFilters() {
        if (!animateRunning) {
            findViewById(R.id.shimmer_view_container).setVisibility(View.GONE);
            animateRunning = true;
            findViewById(R.id.temp_btnCancelForFilters).setVisibility(
                    View.VISIBLE);
            findViewById(R.id.filters_inject_frag).setVisibility(
                    View.VISIBLE);
            // Slides the panel up from one own height below into place over 200 ms.
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            slide.setDuration(200);
            slide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animateRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            findViewById(R.id.filters_inject_frag).startAnimation(
                    slide);
            filtersOpen = true;
            // Sticker paging is disabled while the panel is open; closeFilters enables it again.
            ParentStickerFragment.stickerPager.setPagingEnabled(false);
            animateButtons();
            // mFilterFragment is created on CameraPreviewStartedSignal, which also sets the
            // filtersLoaded flag that gates the filter button.
            mFilterFragment.renderFilterThumbnails();
            mFilterFragment.makeVisible(true);
        }
    }

    private void animateButtons() {
        // Showing: actionlayout slides right by its own width and rl_bc_event_details slides left,
        // each hidden when its slide ends.
        if (showingButtons) {
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    1, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            slide.setDuration(200);
            slide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.actionlayout).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            findViewById(R.id.actionlayout).startAnimation(slide);

            TranslateAnimation slideleft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0
                    , TranslateAnimation.RELATIVE_TO_SELF,
                    -1, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            slideleft.setDuration(200);
            slideleft.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.rl_bc_event_details).setVisibility(View.GONE);
                }
            });
            findViewById(R.id.rl_bc_event_details).startAnimation(slideleft);
        } else {
            // Hidden: both panels slide back in; filters_inject_frag is hidden at the end unless
            // firsttime is set.
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            slide.setDuration(200);
            slide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!firsttime) {
                        findViewById(R.id.filters_inject_frag).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            findViewById(R.id.actionlayout).startAnimation(slide);

            TranslateAnimation slideleft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1
                    , TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            slideleft.setDuration(200);
            slideleft.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.rl_bc_event_details).setVisibility(View.VISIBLE);
                }
            });
            findViewById(R.id.rl_bc_event_details).startAnimation(slideleft);
        }
        // Flipped at once, before the 200 ms slides finish, so a quick second call reverses from
        // the new value.
        showingButtons = !showingButtons;
    }

    final void closeFilters() {
        // Thumbnail capture stops even when an animation is running and the close itself is
        // skipped.
        stopFilterThumbnail();
        if (!animateRunning) {
            animateRunning = true;
            TranslateAnimation slide = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1);
            slide.setDuration(200);
            slide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animateRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            findViewById(R.id.filters_inject_frag).startAnimation(
                    slide);
            filtersOpen = false;
            ParentStickerFragment.stickerPager.setPagingEnabled(true);
            animateButtons();
            mFilterFragment.makeVisible(false);
        }
    }

    private void screenLaunchViewSetup() {
        // Launch layout: swipe-up prompt text, with the start button and loading panel hidden
        // until the broadcast flow moves on.
        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewHeading_full_screen_layout_new)).setText(getResources().getString(R.string.start_event));
        ((TextView) findViewById(R.id.tv_tap_to_begin_event)).setText(getResources().getString(R.string.swipe_up));
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.GONE);
        findViewById(R.id.rl_start_stream_loading).setVisibility(View.GONE);
    }

    private void swipedUp() {
        // Marks the start as pending. setState consumes it at livestarting and live, and the stop
        // state clears it.
        mIsPreLiveStarting = true;

        if (!mController.isPublishing()) {
            actionToggle();
        }
        // Recording starts only on 4.3+, matching where the continue-recording option is offered.
        if (Build.VERSION.SDK_INT >= NewBroadCastPage.CUTOFF_SDK)
            mController.startRecording();

        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        // Source 2 goes straight to the live transition in setState, so it shows broadcast text;
        // any other source shows testing text.
        if (eventDetails.getSource() == 2) {
            ((TextView) findViewById(R.id.tv_tap_to_begin_event)).setText(getResources().getString(R.string.start_event_loading));
            ((TextView) findViewById(R.id.tv_loading_bottom_desc)).setText("Starting broadcast...\nPlease don't press the back button");
        } else {
            ((TextView) findViewById(R.id.tv_tap_to_begin_event)).setText(getResources().getString(R.string.test_stream_loading));
            ((TextView) findViewById(R.id.tv_loading_bottom_desc)).setText("Starting Testing...\nPlease don't press the back button");
        }

        // Update UI
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.GONE);

        // The shimmer starts by itself at half base alpha with a 1200 ms cycle while the loading
        // panel is shown.
        ShimmerFrameLayout container = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        container.setAutoStart(true);
        container.setBaseAlpha((float) 0.5);
        container.setDuration(1200);

        ProgressWheel pw_full_horizontal = (ProgressWheel) findViewById(R.id.pw_full_horizontal);
        pw_full_horizontal.setBarColor(Color.parseColor("#ff0000"));
        findViewById(R.id.rl_start_stream_loading).setVisibility(View.VISIBLE);
    }

    /**
     * Testing is ready: show the go-live prompt and the start button, and hide the loading panel.
     */
    private void validStateTestingReadyToGoLive() {
        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewHeading_full_screen_layout_new)).setText(getResources().getString(R.string.ready_to_go_live));
        ((TextView) findViewById(R.id.tv_tap_to_begin_event)).setText(getResources().getString(R.string.swipe_up_to_golive));

        // Update UI
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.VISIBLE);
        findViewById(R.id.publish_stop).setVisibility(View.GONE);

        findViewById(R.id.rl_start_stream_loading).setVisibility(View.GONE);
    }

    /**
     * Same prompt as the testing-ready view, but the loading panel stays visible with its text
     * cleared.
     */
    private void validateStartGoLive() {
        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewHeading_full_screen_layout_new)).setText(getResources().getString(R.string.ready_to_go_live));
        ((TextView) findViewById(R.id.tv_tap_to_begin_event)).setText(getResources().getString(R.string.swipe_up_to_golive));

        // Update UI
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.VISIBLE);
        findViewById(R.id.publish_stop).setVisibility(View.GONE);

        findViewById(R.id.rl_start_stream_loading).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_loading_bottom_desc)).setText("");


    }

    private void validStateBroadcastLivestarting() {
        // capture image on this stage
        if (mController != null) {
            AppLibrary.log_d("Capture Image", "CaptureImage triggered");
            // The image is captured at livestarting and labelled with the current stream key.
            mController.CaptureImage(getStreamKey());
        }

        ProgressWheel pw_full_horizontal = (ProgressWheel) findViewById(R.id.pw_full_horizontal);
        pw_full_horizontal.setBarColor(Color.parseColor("#66ffffff"));
        TextView tv_loading_bottom = (TextView) findViewById(R.id.tv_loading_bottom_desc);
        tv_loading_bottom.setText("Connection established!\nPrepare yourself to go live any moment");
        YoYo.with(Techniques.FadeIn).duration(500L).playOn(tv_loading_bottom);

    }

    private void validStateBroadcastLive() {
        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.VISIBLE);
        findViewById(R.id.publish_stop).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_start_stream_loading).setVisibility(View.GONE);

        // chat num
        interactionCount = 0;
        // The chat badge restarts at 0 for this live session.
        rl_action_chat.setVisibility(View.VISIBLE);
        tv_chat_num.setText("" + interactionCount);
        tv_chat_num.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_num_watching).setVisibility(View.VISIBLE);

        findViewById(R.id.tv_num_watching_new).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_circular_view).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_top_layout).setVisibility(View.VISIBLE);
        // The filter button is shown only when the filters fragment was created with a
        // FilterManager.
        if (colorfilters) {
            filterImageView.setVisibility(View.VISIBLE);
        } else {
            filterImageView.setVisibility(View.GONE);
        }

        // The clock starts only once, because isBroadcastTimer is static and only onDestroy clears
        // it.
        if (!isBroadcastTimer) {
            startTime = System.currentTimeMillis();
            timerHandler.postDelayed(updateTimerThread, 0);
            isBroadcastTimer = true;
        }
    }

    private void validStateStopBroadCast() {
        // Stop view: panels and chat are hidden, "Stopping broadcast..." is shown over the loading
        // panel, and the clock is stopped.
        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.VISIBLE);
        findViewById(R.id.buttonLayouts).setVisibility(View.GONE);
        findViewById(R.id.publish_stop).setVisibility(View.GONE);
        if (findViewById(R.id.status_rec).getVisibility() == View.VISIBLE) {
            findViewById(R.id.status_rec).setVisibility(View.GONE);
        }
        if (findViewById(R.id.imageviewClosefullscreenmode).getVisibility() == View.VISIBLE) {
            findViewById(R.id.imageviewClosefullscreenmode).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_loading_bottom_desc)).setText("Stopping broadcast...");
        findViewById(R.id.rl_start_stream_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_top_layout).setVisibility(View.GONE);
        findViewById(R.id.rl_circular_view).setVisibility(View.GONE);
        findViewById(R.id.flash_and_filter_layout).setVisibility(View.GONE);

        rl_action_chat.setVisibility(View.INVISIBLE);
        rl_chat_view.setVisibility(View.GONE);

        timerHandler.removeCallbacks(updateTimerThread);

        // Remove filter fragment.
        if (getSupportFragmentManager().findFragmentByTag("filter_frag") != null) {
            // Removing the filters fragment means the next CameraPreviewStartedSignal builds a new
            // one.
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager()
                    .findFragmentByTag("filter_frag")).commit();
        }
    }

    private void validStateBroadcastComplete() {
        // Home view restored after a broadcast: swipe-up prompt, start button and publish-stop
        // shown, loading panel hidden.
        findViewById(R.id.socialBtnFullScreen).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.textViewHeading_full_screen_layout_new)).setText(getResources().getString(R.string.start_event));
        ((TextView) findViewById(R.id.tv_tap_to_begin_event)).setText(getResources().getString(R.string.swipe_up));

        // Update UI
        findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.VISIBLE);
        findViewById(R.id.buttonLayouts).setVisibility(View.GONE);
        findViewById(R.id.publish_stop).setVisibility(View.VISIBLE);

        findViewById(R.id.rl_start_stream_loading).setVisibility(View.GONE);
    }

    private void startSpeedTest() {
        // The dialog's result comes back as a SpeedTestResults signal handled in onEvent.
        new SpeedTestDialogFragment().show(getSupportFragmentManager(), "speed_test_fragment");
    }

    final void setState(BroadCastStatus status) {
        // mStatus is written before the switch, so every branch and every call made from it sees
        // the new state.
        mStatus = status;
        try {
            switch (status) {
                case STATE_DEFAULT:
                case STATE_BROADCAST_COMPLETE:
                    // DEFAULT and COMPLETE share the reset. The home view appears 2 s later, and
                    // the final log line shows STATE_DEFAULT for both.
                    status = BroadCastStatus.STATE_DEFAULT;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            validStateBroadcastComplete();
                        }
                    }, 2000);
                    break;
                case STATE_SWIPED_DOWN:
                    pauseStreaming = true;
                    break;
                case STATE_SWIPED_UP:
                    pauseStreaming = false;

                    // Swipe up and start streaming both begin the chain: a stream-status request,
                    // whose result leads to broadcast status once the stream is active.
                    getStreamStatus(eventDetails.getPresentStreamId());
                    break;
                case STATE_BROADCAST_TESTING:
                    validStateTestingReadyToGoLive();
                    Toast.makeText(getApplicationContext(), "We are ready to go Live.", Toast.LENGTH_SHORT).show();
                    break;
                case STATE_START_STREAMING:
                    getStreamStatus(eventDetails.getPresentStreamId());
                    break;
                case STATE_STREAM_ACTIVE:
                    checkYoutubeAutoComplete = true;
                    // The stream is active, so queued stream polls are cancelled and broadcast
                    // status is requested next.
                    PollingHandler.removeCallbacksAndMessages(streamStatusCheck);
                    getBroadCastStatus(eventDetails.getPresentStreamId());
                    break;
                case STATE_BROADCAST_READY:
                case STATE_BROADCAST_GO_LIVE:
                    // Only a started broadcast goes on. Source 2 with a pending start asks the
                    // server to go live directly, source 2 otherwise moves to livestarting, and
                    // any other source asks for testing first.
                    if (isBroadcastStarted) {
                        // Poll count restarts here, giving the next phase its own 100 polls.
                        RequestCounter = 0;
                        if (eventDetails.getSource() == 2) {
                            if (mIsPreLiveStarting) {
                                transitionToLive();
                            } else {
                                setState(BroadCastStatus.STATE_BROADCAST_LIVESTARTING);
                            }
                        } else {
                            transitionToTesting();
                        }
                    }
                    break;
                case STATE_BROADCAST_TESTSTARTING:
                    TextView tv_loading_bottom = (TextView) findViewById(R.id.tv_loading_bottom_desc);
                    // Test start: the loading text is updated and broadcast status is polled again
                    // until the server reports live.
                    tv_loading_bottom.setText("Processing your stream for smooth viewing... \nWe're just a few seconds away");

                    startBroadcastPolling();
                    break;
                case STATE_BROADCAST_LIVESTARTING:
                    if (isBroadcastStarted) {
                        // The pending-start UI runs once, then the flag is cleared and polling
                        // continues until the server reports live.
                        if (mIsPreLiveStarting) {
                            validStateBroadcastLivestarting();
                            mIsPreLiveStarting = false;
                        }
                        startBroadcastPolling();
                    }
                    break;
                case STATE_BROADCAST_STOP:
                    // Stop: the stop view is shown, then the server call matching the flags set in
                    // onBackPressed is made.
                    checkYoutubeAutoComplete = false; // in case it is already true
                    validStateStopBroadCast();

                    if (!isBroadcastStoppedPreLivestarting) {
                        if (isBroadcastStoppedOnLivestrating) {
                            stopBroadcastOnLivestarting();
                        } else if (mIsStoppedOnRecordingOnlyWithUploadLater) {
                            loadVideoEditorFragment(); // the recording, before its upload
                        }
                    }

                    // The socket is closed before the broadcast flags and clock fields are reset.
                    removeSocket();
                    isBroadcastStarted = false;
                    CreateEventFragment.isComingFromBroadcast = true;
                    isBroadcastStopped = true;
                    timeSwapBuff = 0L;
                    startTime = 0L;
                    timeInMilliseconds = 0L;
                    eventLocation = null;

                    if (isBroadcastStoppedPreLivestarting || isBroadcastStoppedOnLivestrating) {
                        mStatus = BroadCastStatus.STATE_DEFAULT;
                    }

                    // On 4.3+ publishing stops now, and the preview is paused once the
                    // controller's worker thread has ended, checked from 500 ms on.
                    if (Build.VERSION.SDK_INT >= CUTOFF_SDK && mController != null) {
                        // stop previewView before calling onPause (which is async call)
                        stopPublishingStream();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkControllerAndPauseView();
                            }
                        }, 500);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    mIsStoppedOnRecordingOnlyWithUploadLater = false;
                    mIsPreLiveStarting = false;

                    // A stop before going live ends in STATE_DEFAULT through a recursive setState,
                    // which schedules the home view.
                    if (isBroadcastStoppedPreLivestarting || isBroadcastStoppedOnLivestrating) {
                        isBroadcastStoppedOnLivestrating = false;
                        isBroadcastStoppedPreLivestarting = false;

                        mStatus = BroadCastStatus.STATE_DEFAULT;
                        setState(mStatus);
                        return;
                    }
                    break;
                case STATE_BROADCAST_LIVE:
                    // A live result while the start is still pending goes through livestarting
                    // first; that branch clears the flag, so the next live result sets up the live
                    // UI.
                    if (mIsPreLiveStarting) {
                        setState(BroadCastStatus.STATE_BROADCAST_LIVESTARTING);
                        return;
                    }
                    // The live setup runs once per go-live: the live view, queued broadcast polls
                    // cancelled, the chat view shown and the socket connected with fresh counters.
                    if (!mIsLive) {
                        validStateBroadcastLive();
                        if (isUploaded) {
                            SocialMediaPost();
                        }
                        PollingHandler.removeCallbacksAndMessages(broadcastStatusCheck);
                        rl_chat_view.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        setSocket(true);
                        mIsLive = true;
                    }
                    break;
                case STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER:
                case STATE_RECORD_WITH_UPLOAD_LATER:
                case STATE_RECORD_ONLY:
                    // All three recording states share one UI update.
                    updateUIForRecordWithUploadLater();
                    break;
                case STATE_STREAM_INACTIVE:
                case STATE_STREAM_READY:
                    // Inactive or ready streams are polled again after STATUS_POLLING_TIME_GAP.
                    startStreamPolling();
                    break;
                default:
                    // checking on restarting broadcast when unknown state
                    setState(BroadCastStatus.STATE_STREAM_INACTIVE);
                    errorLog("not found state: " + status);
                    break;
            }
        } catch (Exception e) {
            // An exception in any branch, for example a null eventDetails, also restarts stream
            // polling through STATE_STREAM_INACTIVE.
            e.printStackTrace();
            AppLibrary.log_d("NewBroadCastPage", "Wrong argument in set state");
            setState(BroadCastStatus.STATE_STREAM_INACTIVE);
        }
        errorLog("new status: " + status);
    }

    final void checkControllerAndPauseView() {
        if (mController != null) {
            // While the controller's worker thread is alive, this checks again every 200 ms; the
            // view is paused only after the thread has ended.
            if (mController.isThreadWorking() != null && mController.isThreadWorking().isAlive()) {
                AppLibrary.log_d(TAG, "W!ll try to call back press after 200ms!");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkControllerAndPauseView();
                    }
                }, 200);
            } else {
                mController.pauseView();
            }
        }
    }

    final boolean isStreamPollingAllowed() {
        // Polling stops in STATE_DEFAULT, while recording for a later upload, and while the
        // continue-or-stop dialog is up; isBroadcastPollingAllowed applies the same test.
        return mStatus != BroadCastStatus.STATE_DEFAULT && mStatus != BroadCastStatus.STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER && mStatus != BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER && !mIsContinueWithUploadDialogShowing;
    }

    final void startStreamPolling() {
        if (isStreamPollingAllowed()) {
            RequestCounter++;
            // With the 800 ms gap, 100 polls take at least 100 × 800 ms = 80 s plus request time
            // before the network error path runs.
            if (RequestCounter > 100) {
                handleOnRtmpError();
            } else {
                PollingHandler.postDelayed(streamStatusCheck, STATUS_POLLING_TIME_GAP);
            }
        }
    }

    final void getStreamStatus(String streamId) {
        if (isStreamPollingAllowed()) {
            // The 3 s watchdog starts before the request, and the callback stops it when a reply
            // arrives.
            StartPollingRequestTimer("stream");
            List<NameValuePair> getParams = new ArrayList<NameValuePair>(3);
            getParams.add(new BasicNameValuePair("streamId", streamId));
            getParams.add(new BasicNameValuePair("format", selectedSession.getFormat()));
            RequestManager.makeGetRequest(this, RequestManager.STREAM_STATUS_REQUEST, RequestManager.STREAM_STATUS, getParams, streamStatusCallback);
        }
    }

    public void StartPollingRequestTimer(String requestTag) {
        // Only one watchdog at a time: starting a new one cancels the old. If no callback stops it
        // within 3000 ms, the timer's own thread calls handleOnRtmpErrorDelayed, which moves the
        // handling onto mHandler.
        StopPollingRequestTimer();
        RequestTimer = new Timer();
        RequestTimer.schedule(new TimerTask() {
                                  @Override
                                  public void run() {
                                      // no response came from the server in time, this could be a case of internet loss
                                      if (RequestTimer != null) {
                                          handleOnRtmpErrorDelayed();
                                      }
                                  }
                              }
                , 3000);
    }

    public void StopPollingRequestTimer() {
        if (RequestTimer != null) {
            RequestTimer.cancel();
            RequestTimer = null;
        }
    }

    Runnable streamStatusCheck = new Runnable() {
        public void run() {
            // Posted by startStreamPolling; reads the present stream id at run time.
            getStreamStatus(eventDetails.getPresentStreamId());
        }
    };

    // The request tasks answer onBindParams(success, result); this page's callbacks read an HTTP code and the JSON reply.
    abstract class PostExecuteCallback implements RequestManager.OnRequestFinishCallback {
        /**
         * Through onBindParams, endPointCode is always 0 and responseCode is SC_OK on success or 0
         * otherwise; a result that is not a JSONObject arrives as null.
         */
        public abstract void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response);

        @Override
        public void onBindParams(boolean responseStatus, Object responseObj) {
            onPostExecuteCallback(0, responseStatus ? HttpStatus.SC_OK : 0, responseObj instanceof JSONObject ? (JSONObject) responseObj : null);
        }

        @Override
        public boolean isDestroyed() {
            // Reports the flag that onDestroy sets first thing.
            return destroyed;
        }
    }

    private RequestManager.OnRequestFinishCallback streamStatusCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            // A reply that arrives after polling is no longer allowed is ignored. On success the
            // watchdog stops and, unless a quality bind is pending, the active field becomes
            // STREAM_ACTIVE or STREAM_INACTIVE.
            if (responseCode == HttpStatus.SC_OK && isStreamPollingAllowed()) {

                StopPollingRequestTimer();
                if (!waitApiRunning) {
                    if (response != null) {
                        try {
                            // getBoolean throws when active is missing or not a boolean, which
                            // leads to the catch below.
                            boolean isActive = response.getBoolean("active");
                            if (isActive) {
                                setState(BroadCastStatus.STATE_STREAM_ACTIVE);
                            } else {
                                setState(BroadCastStatus.STATE_STREAM_INACTIVE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (HARD_CODE_FUNCTIONALITY_OR_LOG) {
                                // Assuming everything right, inspite of error
                                setState(BroadCastStatus.STATE_STREAM_ACTIVE);
                            }
                            handleOnRtmpError();
                        }
                    } else {
                        setState(BroadCastStatus.STATE_STREAM_INACTIVE);
                    }
                }
            } else if (responseCode != HttpStatus.SC_OK) {
                // On a failed request with the hard-code flag set, STREAM_ACTIVE is applied first,
                // which starts a broadcast-status request; handleOnRtmpError then cancels the
                // watchdog and the queued polls.
                if (HARD_CODE_FUNCTIONALITY_OR_LOG) {
                    // Assuming everything right, inspite of error
                    setState(BroadCastStatus.STATE_STREAM_ACTIVE);
                }
                handleOnRtmpError();
            }
        }
    };
    Runnable broadcastStatusCheck = new Runnable() {
        public void run() {
            // Posted by startBroadcastPolling; reads the present stream id at run time.
            getBroadCastStatus(eventDetails.getPresentStreamId());
        }
    };

    private RequestManager.OnRequestFinishCallback broadcastStatusCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (responseCode == HttpStatus.SC_OK && isBroadcastPollingAllowed()) {

                StopPollingRequestTimer();
                if (!waitApiRunning) {
                    if (response != null) {
                        try {
                            // live moves to LIVE once per go-live, complete turns publishing off,
                            // and ready leaves the state as it is. Any other mode, an empty mode
                            // or a null body moves to TESTSTARTING, which polls again.
                            String newMode = response.optString("mode");
                            if (newMode != null && !newMode.isEmpty()) {
                                selectedSession.setMode(newMode);
                                if (newMode.equals("live") && !mIsLive) {
                                    if (VERBOSE) {
                                        Log.i("New Broadcast", "Broadcast State " + newMode);
                                    }
                                    setState(BroadCastStatus.STATE_BROADCAST_LIVE);
                                } else if (newMode.equals("complete")) {
                                    // Stop broadcast
                                    if (mController != null && mController.isPublishing()) {
                                        actionToggle();
                                    }
                                } else if (!newMode.equals("ready")) {
                                    setState(BroadCastStatus.STATE_BROADCAST_TESTSTARTING);
                                }
                            } else {
                                setState(BroadCastStatus.STATE_BROADCAST_TESTSTARTING);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (HARD_CODE_FUNCTIONALITY_OR_LOG) {
                                // Assuming everything right, inspite of error
                                setState(BroadCastStatus.STATE_BROADCAST_TESTSTARTING);
                            }
                            handleOnRtmpError();
                        }
                    } else {
                        setState(BroadCastStatus.STATE_BROADCAST_TESTSTARTING);
                    }
                }
            } else if (responseCode != HttpStatus.SC_OK) {
                // Failure messages by code; through PostExecuteCallback a failed request arrives
                // as code 0 and takes the last branch.
                if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                    Toast.makeText(NewBroadCastPage.this, "You are Unauthorized", Toast.LENGTH_SHORT).show();
                } else if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    Toast.makeText(NewBroadCastPage.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NewBroadCastPage.this, "Something went wrong" + responseCode, Toast.LENGTH_SHORT).show();
                }
                if (HARD_CODE_FUNCTIONALITY_OR_LOG) {
                    // Assuming everything right, inspite of error
                    setState(BroadCastStatus.STATE_BROADCAST_TESTSTARTING);
                }
                handleOnRtmpError();
            }
        }
    };

    final boolean isBroadcastPollingAllowed() {
        return mStatus != BroadCastStatus.STATE_DEFAULT && mStatus != BroadCastStatus.STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER && mStatus != BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER && !mIsContinueWithUploadDialogShowing;
    }

    final void startBroadcastPolling() {
        if (isBroadcastPollingAllowed()) {
            // RequestCounter is shared with stream polling; it is reset when READY or GO_LIVE is
            // handled and when onStart resumes.
            RequestCounter++;
            if (RequestCounter > 100) {
                handleOnRtmpError();
            } else {
                PollingHandler.postDelayed(broadcastStatusCheck, STATUS_POLLING_TIME_GAP);
            }
        }
    }

    final void getBroadCastStatus(String streamId) {
        if (isBroadcastPollingAllowed()) {
            StartPollingRequestTimer("broadcast");
            List<NameValuePair> getParams = new ArrayList<NameValuePair>(3);
            getParams.add(new BasicNameValuePair("streamId", streamId));
            getParams.add(new BasicNameValuePair("format", selectedSession.getFormat()));
            // The result goes to NewBroadCastPage$35; the watchdog is already running.
            RequestManager.makeGetRequest(this, RequestManager.BROADCAST_STATUS_REQUEST, RequestManager.BROADCAST_STATUS, getParams, new NewBroadCastPage$35(this));
        }
    }

    /**
     * One-off check that onStart runs 3 s after returning to a started broadcast. It bypasses the
     * polling guard, the counter and the watchdog.
     */
    final void peekBroadCastStatus(String streamId) {
        List<NameValuePair> getParams = new ArrayList<NameValuePair>(3);
        getParams.add(new BasicNameValuePair("streamId", streamId));
        getParams.add(new BasicNameValuePair("format", selectedSession.getFormat()));
        RequestManager.makeGetRequest(this, RequestManager.BROADCAST_STATUS_REQUEST, RequestManager.BROADCAST_STATUS, getParams, new PostExecuteCallback() {
            @Override
            public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
                if (responseCode == HttpStatus.SC_OK && response != null) {
                    try {
                        if (VERBOSE) {
                            AppLibrary.log_d("NewBroadCastPage", "peekBroadCastStatus: response: " + response.toString(3));
                        }
                        // getString throws when mode is missing; the JSONException is printed and
                        // the state is left alone.
                        String mode = response.getString("mode");
                        if (mode.equals("complete")) {
                            // Stop broadcast
                            if (mController != null && mController.isPublishing()) {
                                actionToggle();
                            }
                        }
                        // ready or testing means the server has not gone live yet, so polling
                        // resumes from livestarting.
                        if (mode.equals("ready") || mode.equals("testing")) {
                            setState(BroadCastStatus.STATE_BROADCAST_LIVESTARTING);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    final void bindStreamQuality(String streamId, String format) {
        List<NameValuePair> bindParams = new ArrayList<NameValuePair>(3);
        bindParams.add(new BasicNameValuePair("streamId", streamId));
        bindParams.add(new BasicNameValuePair("format", format));
        // Tells the server which format the stream now uses, after the speed test picked it.
        RequestManager.makeGetRequest(this, RequestManager.BIND_STREAM_QUALITY_REQUEST, RequestManager.BIND_STREAM_QUALITY, bindParams, bindQualityCallback);
    }

    private RequestManager.OnRequestFinishCallback bindQualityCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            // waitApiRunning is cleared whatever the outcome, so polling results are applied
            // again.
            if (responseCode == HttpStatus.SC_OK) {
                waitApiRunning = false;
            } else {
                waitApiRunning = false; // the bind failed: polling goes on
            }
        }
    };

    /**
     * The three transitions send a target state for the present stream and share
     * broadcastTransitionCallback, whose success resumes broadcast polling to follow the change.
     */
    private void transitionToTesting() {
        List<NameValuePair> transitionParams = new ArrayList<NameValuePair>(3);
        transitionParams.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
        transitionParams.add(new BasicNameValuePair("state", "testing"));
        RequestManager.makeGetRequest(this, RequestManager.TRANSITION_TO_TEST_REQUEST, RequestManager.TRANSITION_TO_TEST, transitionParams, broadcastTransitionCallback);
    }

    private void transitionToLive() {
        List<NameValuePair> transitionParams = new ArrayList<NameValuePair>(3);
        transitionParams.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
        transitionParams.add(new BasicNameValuePair("state", "live"));
        RequestManager.makeGetRequest(this, RequestManager.TRANSITION_TO_LIVE_REQUEST, RequestManager.TRANSITION_TO_LIVE, transitionParams, broadcastTransitionCallback);
    }

    public void transitionStopBroadcast() {
        List<NameValuePair> transitionParams = new ArrayList<NameValuePair>(3);
        transitionParams.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
        transitionParams.add(new BasicNameValuePair("state", "complete"));
        RequestManager.makeGetRequest(this, RequestManager.TRANSITION_STOP_BROADCAST_REQUEST, RequestManager.TRANSITION_STOP_BROADCAST, transitionParams, broadcastTransitionCallback);
    }

    private RequestManager.OnRequestFinishCallback broadcastTransitionCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            // Success only restarts broadcast polling; the next poll result drives the state.
            if (responseCode == HttpStatus.SC_OK) {
                startBroadcastPolling();
            } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                Toast.makeText(NewBroadCastPage.this, "You are Unauthorized", Toast.LENGTH_SHORT).show();
            } else if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                Toast.makeText(NewBroadCastPage.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NewBroadCastPage.this, "Something went wrong" + responseCode, Toast.LENGTH_SHORT).show();
            }
        }
    };

    final void errorLog(String message) {
        AppLibrary.log_i("NewBroadCastPage", message);
    }

    @Override
    public void onSocialFragmentInteraction(Uri uri) {
        // not used
    }

    @Override
    public void onFragmentInteraction(Fragment fragment) {
        AppLibrary.log_i("NewBroadCastPage", "onFragmentInteraction called");
        // The fragment handed over is kept and shown once the event exists; its arguments must
        // carry event_name.
        tempSocialFrag = fragment;
        // create event request
        String eventName = tempSocialFrag.getArguments().getString("event_name");
        createEventRequest(eventName);
    }

    private boolean checkStorageAndMemory() {
        boolean result = true;

        // With no recording directory, both checks are skipped and the method returns true.
        String path = mController.getRecordingDirectory();
        if (path != null && !path.isEmpty()) {
            StatFs stat = new StatFs(path);
            long bytesAvailable = stat.getAvailableBytes();
            // Integer megabytes: for example, 157,286,399 free bytes gives 149 MB, below the 150
            // MB limit, so the storage dialog is shown.
            int storage = (int) (bytesAvailable / (1024 * 1024));
            AppLibrary.log_d(TAG, "Available free storage:: " + storage + "mb");

            if (storage < MINIMUM_STORAGE_MB_SPACE) {
                showLowMemoryStorageDialog("storage");
                result = false;
            } else {
                // Memory is checked only when storage passed, so at most one dialog appears; for
                // example, 50 MB of free memory is below 60 and gives the memory dialog.
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                int ram = (int) (mi.availMem / (1024 * 1024));
                AppLibrary.log_d(TAG, "Available free memory:: " + ram + "mb");

                if (ram < MINIMUM_MEMORY_MB_SPACE) {
                    showLowMemoryStorageDialog("memory");
                    result = false;
                }
            }
        }
        return result;
    }

    private void showLowMemoryStorageDialog(String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setCancelable(false);

        // The title is built from the type; a null or empty type gives the combined title and
        // message.
        if (type == null || type.isEmpty()) {
            builder.setTitle("Low storage and memory");
        } else {
            builder.setTitle("Low " + type);
        }

        if ("storage".equals(type)) {
            builder.setMessage("Oops! Your device is running out of storage space. Please make some free space before going live!");
        } else if ("memory".equals(type)) {
            builder.setMessage("Oops! Your device is running out of memory space. Please close some running apps!");
        } else {
            builder.setMessage("Oops! Your device is running out of memory and storage space. Please close some running apps and free some storage space!");
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.show();
    }

    // event creation apiRequest

    private void createEventRequest(String eventName) {
        // The name is saved first so the broadcast views and tweet text can use it. The post
        // carries the name, channel and a description from preferences, with a fixed 360p format;
        // the reply goes to bindCallback.
        mEventName = eventName;

        AppLibrary.log_i("NewBroadCastPage", "createEventRequest called");
        List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
        postParams.add(new BasicNameValuePair("name", eventName));
        postParams.add(new BasicNameValuePair("channel", prefs.getString("mobile_channel", null)));
        postParams.add(new BasicNameValuePair("description", prefs.getString("user_name", null) + " livestreaming"));

        // Setup QS parameters for POST request
        List<NameValuePair> getParams = new ArrayList<NameValuePair>(3);
        getParams.add(new BasicNameValuePair("format", "360p"));

        RequestManager.makePostRequest(this, RequestManager.CREATE_QUICK_EVENT_REQUEST, RequestManager.CREATE_EVENT_DETAILS, getParams, postParams, bindCallback);
    }

    private RequestManager.OnRequestFinishCallback bindCallback = new PostExecuteCallback() {
        // onBindParams is overridden here without calling the base version, so replies go to
        // NewBroadCastPage$39 and the base adapter does not forward them to onPostExecuteCallback.
        @Override
        public void onBindParams(boolean responseStatus, Object responseObj) {
            // CREATE_EVENT_DETAILS arrives parsed as EventDetails, the shape NewBroadCastPage$39 takes
            new NewBroadCastPage$39(NewBroadCastPage.this).onBindParams(responseStatus, responseObj);
        }

        // When called with a code: 401, 500 and other failures each show a toast, and only SC_OK
        // goes on to parse the event.
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            // Error handling
            if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                Toast.makeText(NewBroadCastPage.this, "You are Unauthorized", Toast.LENGTH_SHORT).show();
            } else if (responseCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                Toast.makeText(NewBroadCastPage.this, "Internal Server Error", Toast.LENGTH_SHORT).show();
            } else if (responseCode != HttpStatus.SC_OK) {
                Toast.makeText(NewBroadCastPage.this, "Something went wrong" + responseCode, Toast.LENGTH_SHORT).show();
            }

            if (responseCode == HttpStatus.SC_OK) {
                if (VERBOSE) {
                    try {
                        AppLibrary.log_i("NewBroadCastPage", "response: " + response.toString(3));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The parsed event replaces eventDetails, and its latest session becomes the
                    // one streamed.
                    eventDetails = EventDetails.eventsParser(response.getJSONObject("event"));
                    selectedSession = eventDetails.getLatestSession();
                    // The session format is set to 360p, matching the format sent with the create
                    // request.
                    selectedSession.setFormat("360p");

                    SocialFragment fragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag("SocialFragment");
                    if (fragment != null) {
                        if (fragment.isVisible()) {
                            eventThumbnailUrl = eventDetails.getThumbnailUrl();
                        }
                    }

                    // Showing the social fragment also starts the camera and stream setup in
                    // callMethodsToGoLive.
                    switchToSocialFragment(tempSocialFrag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void editEventRequest(String message) {
        // A blank message becomes "Check this out!"; the name is trimmed and its first letter
        // capitalised.
        if (message.trim().length() == 0) {
            editEventName = "Check this out!";
        } else {
            editEventName = message.trim();
        }
        editEventName = AppLibrary.capsFirstLetter(editEventName);
        AppLibrary.log_i("NewBroadCastPage", "editEventRequest called");

        // Update location in the event
        Date date = new Date();
        // Date parts for the description: the full weekday name, the two-digit day of month, the
        // short month name and the four-digit year.
        String day = (String) DateFormat.format("EEEE", date);
        String month = (String) DateFormat.format("MMM", date);
        String year = (String) DateFormat.format("yyyy", date);
        String dayOfMonth = (String) DateFormat.format("dd", date);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>(3);
        postParams.add(new BasicNameValuePair("name", editEventName));
        // Coordinates are sent only with a fix and the location opt-in; the place name is added
        // only when it has been geocoded.
        if (mLastLocation != null && isLocationTogglePressed) {
            postParams.add(new BasicNameValuePair("latitude", "" + mLastLocation.getLatitude()));
            postParams.add(new BasicNameValuePair("longitude", "" + mLastLocation.getLongitude()));
            if (eventLocation != null) {
                postParams.add(new BasicNameValuePair("location", eventLocation));
            }
        }
        // The description includes "from <place>" only when a locality is known.
        if (eventLocation != null) {
            editDescription = prefs.getString("user_name",
                    null)
                    + " livestreaming from "
                    + eventLocation
                    + " on "
                    + day
                    + ", "
                    + dayOfMonth
                    + " "
                    + month
                    + ", "
                    + year;
            postParams.add(new BasicNameValuePair("description", editDescription));
        } else {
            editDescription = prefs.getString("user_name",
                    null)
                    + " livestreaming on "
                    + day
                    + ", "
                    + dayOfMonth
                    + " "
                    + month
                    + ", "
                    + year;
            postParams.add(new BasicNameValuePair("description", editDescription));
        }
        postParams.add(new BasicNameValuePair("eventId", eventDetails.getId()));
        // The event type is taken from the social fragment only while it is visible and has one
        // set.
        SocialFragment fragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag("SocialFragment");
        if (fragment != null) {
            if (fragment.isVisible()) {
                if (fragment.getEventType() != null) {
                    postParams.add(new BasicNameValuePair("event_type", fragment.getEventType()));
                }
            }
        }

        // saving info for later use
        mEventName = editEventName;
        // The local copy is updated before the request, so the share texts use the new name
        // whatever the server replies.
        eventDetails.setName(editEventName);
        eventDetails.setDescription(editDescription);
        // With no fix, the stored location is set to an empty string and the coordinates keep
        // their old values.
        if (mLastLocation != null) {
            eventDetails.setLocation(eventLocation);
            eventDetails.setLatitude(mLastLocation.getLatitude());
            eventDetails.setLongitude(mLastLocation.getLongitude());
        } else {
            eventDetails.setLocation("");
        }

        RequestManager.makePostRequest(this, RequestManager.EDIT_EVENT_REQUEST, RequestManager.EDIT_EVENT_RESPONSE, null, postParams, bindEditCallback);
    }

    /**
     * Only logs the reply, and only when VERBOSE is set; failures are not reported.
     */
    private RequestManager.OnRequestFinishCallback bindEditCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (responseCode == HttpStatus.SC_OK && VERBOSE) {
                try {
                    AppLibrary.log_i("NewBroadCastPage", "response: " + response.toString(3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    final void switchToSocialFragment(Fragment frag) {
        // fragmentManager was set in loadCreateEventFragment. The replace goes on the back stack,
        // so the framework back press can pop back to the create-event screen.
        if (frag != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment_container, frag, "SocialFragment");
            fragmentTransaction.addToBackStack("SocialFragment");
            fragmentTransaction.commit();

            callMethodsToGoLive();
        }
    }

    private void callMethodsToGoLive() {
        // The order matters: the stream key is set before prepare in setUpBroadCast, the views and
        // listeners are wired, then the camera starts, and only then does SWIPED_UP begin polling
        // and the speed test run.
        mIsLive = false;
        mController.publishing = false;
        // set streaming information
        mController.setStreamKey(eventDetails.getStreamKeys().get(selectedSession.getFormat()), selectedSession.getFormat());
        RtmpTimerCount = 0;
        RequestCounter = 0;
        // Setup listeners
        setUpListeners();
        // set up overlay
        setUpOverlay();
        screenLaunchViewSetup();
        // Initialize stream
        setUpBroadCast();
        // On 4.3+ a failure to resume the camera closes the screen and skips the remaining setup.
        if (Build.VERSION.SDK_INT >= CUTOFF_SDK) {
            try {
                mController.resumeView();
            } catch (Exception e) {
                e.printStackTrace();
                callOnBackPressed();
                return;
            }
        } else {
            mController.startCamera();
        }

        // Update UI
        setState(BroadCastStatus.STATE_SWIPED_UP); // set state to start stream
        startSpeedTest(); // its result binds the stream's quality before going live
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only applies once the flow has left STATE_DEFAULT.
        if (mStatus == null || mStatus != BroadCastStatus.STATE_DEFAULT) {
            AppLibrary.log_i(TAG, "new orientation");
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Chat rows are not animated during a relayout.
                adapter.animateChatRow = false;
                updateListViewHeight();

                RelativeLayout.LayoutParams layoutPrms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutPrms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutPrms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutPrms.setMargins(0, 0, 0, scaledPixel_10Dp);
                // Portrait: the start button sits at the bottom centre, 10 dp above the edge.
                findViewById(R.id.actionStartButtonfullscreenmode).setLayoutParams(layoutPrms);

                if (mController instanceof StreamingActionControllerKitKat)
                ((StreamingActionControllerKitKat) mController).setBackgroundVideoEnabled(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The profile popup is closed on rotation to landscape.
                if (isProfilePopupVisible) {
                    findViewById(R.id.channelInfoPopupOverlay).setVisibility(View.GONE);
                    YoYo.with(Techniques.SlideOutDown).duration(300L).playOn(profilePopup);
                    isProfilePopupVisible = false;
                }

                adapter.animateChatRow = false;
                updateListViewHeight();

                RelativeLayout.LayoutParams layoutPrms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutPrms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutPrms.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutPrms.setMargins(0, 0, scaledPixel_10Dp, 0);
                // Landscape: the start button sits at the right centre, 10 dp from the edge.
                findViewById(R.id.actionStartButtonfullscreenmode).setLayoutParams(layoutPrms);
                if (mController instanceof StreamingActionControllerKitKat)
                ((StreamingActionControllerKitKat) mController).setBackgroundVideoEnabled(false);
            }
            // The camera orientation is updated after the background-video choice for the new
            // orientation.
            if (mController instanceof StreamingActionControllerKitKat)
            ((StreamingActionControllerKitKat) mController).updateCameraOrientation();
            if (filtersOpen) {
                closeFilters();
            }
        }
    }

    public void startBroadcast() {
        if (getFragmentVisibility()) {
            findViewById(R.id.main_fragment_container).setVisibility(View.GONE);
        }

        // Publishing and the sticker fragment start on every call; the rest runs only for a
        // broadcast that has not started yet.
        startPublishingStream();
        launchStickerFragment();
        if (!isBroadcastStarted) {
            // showing start stream controls
            toTweet = true;
            toFbPost = true;
            isUploaded = false;

            //UPDATE APPSFLYER DATA//
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_success", "true");
            // Reports the start as an AppsFlyer event.
            AppsFlyerLib.trackEvent(this, "af_initiated_checkout", eventValue);

            SocialFragment fragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag("SocialFragment");
            if (fragment != null) {
                if (fragment.isVisible()) {
                    // The social fragment's message becomes the event name when it is visible;
                    // otherwise the default name is used.
                    String statusMessage = fragment.getUserMessage();
                    editEventRequest(statusMessage);
                } else {
                    editEventRequest("");
                }
            } else {
                editEventRequest("");
            }

            displayBroadcastViews();

            // The tweet text names the place when one was geocoded; addressText and eventLocation
            // are set together.
            if (eventLocation != null) {
                tweetMsg = "LIVE from " + addressText + ": "
                        + AppLibrary.capsFirstLetter(mEventName);
            } else {
                tweetMsg = "LIVE: " + AppLibrary.capsFirstLetter(mEventName);
            }

            // check broadcast state and make the start request call
            if (Build.VERSION.SDK_INT >= CUTOFF_SDK) {
                // 4.3+ devices
                if (mStatus == BroadCastStatus.STATE_STREAM_INACTIVE || mStatus == BroadCastStatus.STATE_STREAM_ACTIVE) {
                    // On 4.3+, an inactive or active stream status restarts polling from that same
                    // state, ready goes on toward the transition, and any other state restarts
                    // from STREAM_INACTIVE, each after swipedUp.
                    isBroadcastStarted = true;
                    swipedUp();
                    setState(mStatus);
                } else if (mStatus == BroadCastStatus.STATE_BROADCAST_READY) {
                    isBroadcastStarted = true;
                    swipedUp();
                    setState(BroadCastStatus.STATE_BROADCAST_READY);
                } else {
                    isBroadcastStarted = true;
                    swipedUp();
                    setState(BroadCastStatus.STATE_STREAM_INACTIVE);
                }
            } else {
                // Before 4.3, SWIPED_UP runs before swipedUp, which does not record on these
                // versions.
                isBroadcastStarted = true;
                setState(BroadCastStatus.STATE_SWIPED_UP);
                swipedUp();
            }
        }
    }

    private void launchStickerFragment() {
        // Resets the one-shot pop guard, then replaces whatever is in sticker_frame_container; the
        // fragment reports back through this activity's SceneCustomizationListener methods.
        mIsStickerFragmentPopped = false;

        Fragment stickerParent = new ParentStickerFragment();

        ((ParentStickerFragment) stickerParent).setSceneCustomizationListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sticker_frame_container, stickerParent, "ParentSticker");

        transaction.commit();
    }

    // method to process broadcast UI elements
    private void displayBroadcastViews() {
        // The location line is shown only with the location opt-in; without it the event name is
        // centred vertically on its own.
        if (isLocationTogglePressed) {
            ((TextView) findViewById(R.id.tv_location_full_screen_new)).setText(addressText);
            findViewById(R.id.tv_location_full_screen_new).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_location_full_screen_new).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_event_name)).setGravity(Gravity.CENTER_VERTICAL);
        }
        ((TextView) findViewById(R.id.tv_event_name)).setText(AppLibrary.capsFirstLetter(mEventName));

        findViewById(R.id.actionlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.left_align_buttons_container).setVisibility(View.VISIBLE);
    }

    final void hideBroadcastViews() {
        // Hides the broadcast overlays and the loading panel, and closes the filter panel if it is
        // open.
        findViewById(R.id.top_fragment_container).setVisibility(View.GONE);
        findViewById(R.id.actionlayout).setVisibility(View.GONE);
        findViewById(R.id.left_align_buttons_container).setVisibility(View.GONE);

        if (findViewById(R.id.rl_start_stream_loading).getVisibility() == View.VISIBLE) {
            findViewById(R.id.rl_start_stream_loading).setVisibility(View.GONE);
        }
        if (filtersOpen) {
            closeFilters();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLibrary.log_i("Publishing Tag", "onStop Called");
        // disconnecting location client
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }

        // The stopped flag does not survive leaving the screen.
        isBroadcastStopped = false;

    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLibrary.log_i("Publishing Tag", "onStart Called");
        // A profile picture path passed in the intent is uploaded once; isProfilePictureUpdated
        // blocks repeats.
        if (getIntent().hasExtra("UPLOAD_PROFILE_PIC_PATH") && !isProfilePictureUpdated) {
            checkForProfilePicUpload();
        }
        // connecting location client
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

        // A started broadcast checks the server again 3 s after returning, in case the broadcast
        // completed while away.
        if (isBroadcastStarted) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    peekBroadCastStatus(eventDetails.getPresentStreamId());
                }
            }, 3000);
        }

        if (eventDetails != null && mStatus != BroadCastStatus.STATE_BROADCAST_COMPLETE) {
            BroadCastStatus status = mStatus;
            // DEFAULT, COMPLETE and the recording states are applied unchanged. Other states
            // restart polling: livestarting and live resume at livestarting, and the rest at
            // STREAM_INACTIVE.
            if (status != BroadCastStatus.STATE_DEFAULT && status != BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER && status != BroadCastStatus.STATE_RECORD_ONLY && status != BroadCastStatus.STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER) {
                RequestCounter = 0;
                if (status != BroadCastStatus.STATE_BROADCAST_LIVESTARTING && status != BroadCastStatus.STATE_BROADCAST_LIVE) {
                    status = BroadCastStatus.STATE_STREAM_INACTIVE;
                    AppLibrary.log_i("mStatus", "else swiped up");
                } else {
                    status = BroadCastStatus.STATE_BROADCAST_LIVESTARTING;
                    AppLibrary.log_i("mStatus", "if livestarting");
                    // A live clock restarts from now, counting from the resume.
                    if (isBroadcastTimer) {
                        startTime = System.currentTimeMillis();
                        timerHandler.postDelayed(updateTimerThread, 0);
                    }
                }
            }
            setState(status);
        }
    }

    /**
     * Both helpers check isPublishing first because actionToggle flips the state.
     */
    public void startPublishingStream() {
        if (!mController.isPublishing()) {
            actionToggle();
        }
    }

    private void stopPublishingStream() {
        if (mController.isPublishing()) {
            actionToggle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go only to a SocialFragment attached under that tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("SocialFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Google Location Methods
    public void checkGpsEnabled() {
        // Prompts only when both the GPS and network providers are off.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showSettingsAlert();
        }
    }

    public boolean isGpsEnabled() {
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }

    public void getAddress(Location fetchedLocation) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Without a geocoder nothing changes; an IOException from the lookup is only printed.
        if (Geocoder.isPresent()) {
            try {
                List<Address> list = geocoder.getFromLocation(fetchedLocation.getLatitude(), fetchedLocation.getLongitude(), 1);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    // Takes the locality of the first result; a null locality formats as the text
                    // null.
                    addressText = String.format("%s", address.getLocality());
                    eventLocation = addressText;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewBroadCastPage.this, AlertDialog.THEME_HOLO_DARK);
        alertDialog.setTitle("Access My Location");
        alertDialog.setMessage("Please provide location access. We promise not to use up your battery.");

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK starts the location updates; Cancel turns the opt-in off and saves it, while
                // dismissing the dialog turns it off for this session only.
                startLocationUpdates();
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isLocationTogglePressed = false;
                prefs.edit().putBoolean("isLocationEnabled", false).commit();
                updateLocationToggleButtons();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isLocationTogglePressed = false;
                updateLocationToggleButtons();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    public void updateLocationToggleButtons() {
        CreateEventFragment fragment = (CreateEventFragment) getSupportFragmentManager().findFragmentByTag("CreateEventFragment");
        if (fragment != null) {
            if (fragment.isVisible()) {
                // The CreateEventFragment icon is refreshed only while that fragment is visible.
                fragment.updateNearbyImage(isLocationTogglePressed);
            }
        }
        final SocialFragment socialFragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag("SocialFragment");
        // 500 ms later the address is resolved, if the opt-in is still on, the social fragment is
        // visible and a fix exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLocationTogglePressed && socialFragment != null && socialFragment.isVisible() && mLastLocation != null) {
                    getAddress(mLastLocation);
                }
            }
        }, 500);
    }

    protected synchronized void buildGoogleApiClient() {
        // Connects only when onStart calls connect; onConnected then starts the updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    public void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Updates every 10 s, no faster than 5 s, at high accuracy, and only after 100 m of
        // movement.
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        mLocationRequest.setFastestInterval(FATEST_INTERVAL);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Sets the minimum displacement between location updates in meters
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A recoverable problem shows the Play services dialog; otherwise a toast is shown.
            // Either way the result is false, and onCreate then skips the location client.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil
                        .getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, "This device is not supported.",
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    public void startLocationUpdates() {
        // here checking incase if its a streaming case!

        if (mGoogleApiClient.isConnected() && !isBroadcastStarted) {

            AppLibrary.log_d(TAG, "GoogleLocationClient Connected");
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest, this);
            // The last known location may be null on a fresh device, which leads to the fallback
            // coordinates below.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                // A fix with the opt-in on saves the preference and refreshes the toggle icons.
                if (isLocationTogglePressed) {
                    prefs.edit().putBoolean("isLocationEnabled", true).commit();
                    updateLocationToggleButtons();
                }

                mlatitude = mLastLocation.getLatitude();
                mlongitude = mLastLocation.getLongitude();
                AppLibrary.log_d(TAG, "Location : latitude- " + mlatitude + " longitude- "
                        + mlongitude);

                SocialFragment fragment = (SocialFragment) getSupportFragmentManager()
                        .findFragmentByTag("SocialFragment");
                if (fragment != null) {
                    if (fragment.isVisible()) {
                        getAddress(mLastLocation);
                    }
                }
            } else {
                AppLibrary.log_d(TAG, "Location object null");
                // No location returned, use the default one
                mlatitude = 28.6139;
                mlongitude = 77.2090;
            }
        } else {
            AppLibrary.log_d(TAG, "GoogleLocationClient not Connected, or is Streaming");
        }

    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    public double getLatitude() {
        return mlatitude;
    }

    public double getLongitude() {
        return mlongitude;
    }

    /**
     * The same fixed fallback values that startLocationUpdates uses when there is no fix.
     */
    public void setDefaultLocation() {
        mlatitude = 28.6139;
        mlongitude = 77.2090;

    }

    protected void stopLocationUpdates() {

        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLibrary.log_i("Connection", "Connection failed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());
        isGoogleClientConnected = false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Connection is where location updates begin.
        isGoogleClientConnected = true;
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected straight away.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fused update replaces the stored fix used by editEventRequest and getAddress.
        mLastLocation = location;
    }

    int tileSize;

    LetterTileProvider tileProvider;

    private void getCircularImage() {

        Resources resources = getResources();
        int letterTileSize = resources.getDimensionPixelSize(
                R.dimen.letter_tile_size_liveStats);

        // The user's name gives the letter tile, used as placeholder, as error image, and alone
        // when there is no picture URL.
        Bitmap letterTile = new LetterTileProvider(NewBroadCastPage.this).getLetterTile(prefs.getString("user_name", null), prefs.getString("user_name", null), letterTileSize, letterTileSize);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, letterTile);

        if (AppLibrary.checkStringObject(prefs.getString("user_profile_pic_url", null)) != null) {
            Picasso.with(NewBroadCastPage.this).load(prefs.getString("user_profile_pic_url", null)).placeholder(bitmapDrawable).error(bitmapDrawable).transform(new RoundedTransformation()).fit().into((ImageView) findViewById(R.id.showProfilePic_fullscreenmode));

        } else {
            ((ImageView) findViewById(R.id.showProfilePic_fullscreenmode)).setImageDrawable(bitmapDrawable);
        }
    }

    // ListView Implementations
    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has taken the new row.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    public void shareOnTwitter() {
        SocialFragment fragment = (SocialFragment) getSupportFragmentManager()
                .findFragmentByTag("SocialFragment");
        // Broadcasts whose social fragment has an event type set are not tweeted.
        if (fragment != null) {
            if (fragment.isVisible()) {
                if (fragment.getEventType() != null) {
                    return;
                }
            }
        }
        if (prefs.getBoolean("twitter_share_state", false)) {
            // Clearing the flag means only one tweet per startBroadcast.
            toTweet = false;
            String statusUpdate;

            if (selectedSession.getShortURL() != null) {
                statusUpdate = tweetMsg + " on #LiveApp "
                        + "http://short.example/" + selectedSession.getShortURL();
            } else {
                statusUpdate = tweetMsg + " on #LiveApp " + "http://www.streaming.example/viewPage?sid=" + selectedSession.getStream();
            }

            // Posts only with an active Twitter session; success goes to NewBroadCastPage$48 and
            // failure is ignored.
            if (com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession() != null) {
                com.twitter.sdk.android.Twitter
                        .getApiClient()
                        .getStatusesService()
                        .update(statusUpdate, null, true, null, null, null, null, null,
                                new Callback<Tweet>() {
                                    @Override
                                    public void success(Result<Tweet> result) {
                                        new NewBroadCastPage$48(NewBroadCastPage.this).success(result);
                                    }

                                    @Override
                                    public void failure(TwitterException exception) {
                                    }
                                });
            }
        }
    }

    public void shareOnFacebook() {
        SocialFragment fragment = (SocialFragment) getSupportFragmentManager()
                .findFragmentByTag("SocialFragment");
        if (fragment != null) {
            if (fragment.isVisible()) {
                // Broadcasts whose social fragment has an event type set are not posted to
                // Facebook.
                if (fragment.getEventType() != null) {
                    return;
                }
            }
        }

        if (prefs.getBoolean("facebook_share_state", false)) {
            toFbPost = false;

            String shareMessage = "";

            List<NameValuePair> params = new ArrayList<NameValuePair>(3);

            if (selectedSession.getShortURL() != null) {
                shareMessage = tweetMsg + " on #LiveApp " + "http://short.example/" + selectedSession.getShortURL();
            } else {
                shareMessage = tweetMsg + " on #LiveApp " + "http://www.streaming.example/viewPage?sid=" + selectedSession.getStream();
            }

            // A blank tweetMsg becomes a single space after the message has been built.
            if (tweetMsg.trim().equalsIgnoreCase("")) {
                tweetMsg = " ";
            }

            // Without a current, unexpired Facebook token nothing is posted, although toFbPost is
            // already cleared.
            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
                return;
            }
            // A stored value containing the text AccessToken is replaced with the current token
            // string before sending.
            if (prefs.getString("facebook_access_token", "")
                    .contains("AccessToken")) {
                prefs.edit()
                        .putString("facebook_access_token",
                                AccessToken.getCurrentAccessToken().getToken()).commit();
            }

            params.add(new BasicNameValuePair("token", ""
                    + prefs.getString("facebook_access_token", "")));
            params.add(new BasicNameValuePair("message", shareMessage));
            params.add(new BasicNameValuePair("streamId", eventDetails
                    .getPresentStreamId().toString()));
            RequestManager.makePostRequest(this,
                    RequestManager.FACEBOOK_POST_REQUEST,
                    RequestManager.FACEBOOK_POST_RESPONSE, null, params,
                    facebookPostCallBack);
        }
    }

    private RequestManager.OnRequestFinishCallback facebookPostCallBack = new PostExecuteCallback() {

        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode,
                                          JSONObject response) {

        }
    };

    private void addRegIdForViewCount() {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("streamId", eventDetails
                .getPresentStreamId().toString()));
        params.add(new BasicNameValuePair("regId", prefs.getString("regId",
                null)));
        // Adding marks the device for the live stream; the removal sends no state.
        params.add(new BasicNameValuePair("state", "live"));
        RequestManager
                .makePostRequest(
                        this,
                        RequestManager.ADD_REGID_REQUEST,
                        RequestManager.ADD_REGID_RESPONSE,
                        null, params, regIDCallBack);
    }

    private void removeRegIdForViewCount() {
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("streamId", eventDetails
                .getPresentStreamId().toString()));
        params.add(new BasicNameValuePair("regId", prefs.getString("regId",
                null)));
        RequestManager
                .makePostRequest(
                        this,
                        RequestManager.REMOVE_REGID_REQUEST,
                        RequestManager.REMOVE_REGID_RESPONSE,
                        null, params, regIDCallBack);
    }

    private RequestManager.OnRequestFinishCallback regIDCallBack = new PostExecuteCallback() {

        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode,
                                          JSONObject response) {
            // Both results are only logged, and only when VERBOSE is set.
            if (responseCode == HttpStatus.SC_OK) {
                if (VERBOSE) {
                    AppLibrary.log_d(TAG, "Added reg id");
                }
            } else {
                if (VERBOSE) {
                    AppLibrary.log_d(TAG, "Not Added Reg id");
                }
            }
        }
    };

    public void shareOnWhatsapp() {
        if (AppLibrary.isPackageInstalled("com.whatsapp", this)) {

            SocialFragment fragment = (SocialFragment) getSupportFragmentManager().findFragmentByTag("SocialFragment");
            String eventName = "";
            if (fragment != null) {
                if (fragment.isVisible()) {
                    eventName = fragment.getUserMessage();
                }
            }

            // An empty message, or no visible social fragment, falls back to "Check this out!".
            if (eventName.length() == 0) {
                eventName = "Check this out!";
            }

            String whatsappMsg;
            if (eventLocation != null) {
                whatsappMsg = "I'm going LIVE from " + addressText + ": " + AppLibrary.capsFirstLetter(eventName);
            } else {
                whatsappMsg = "I'm going LIVE: " + AppLibrary.capsFirstLetter(eventName);
            }

            String shareBody;
            if (selectedSession.getShortURL() != null) {
                shareBody = whatsappMsg + " on #LiveApp "
                        + "http://short.example/" + selectedSession.getShortURL();
            } else {
                shareBody = whatsappMsg + " on #LiveApp " + "http://www.streaming.example/viewPage?sid=" + selectedSession.getStream();
            }

            // Sends straight to WhatsApp's contact picker component instead of through a chooser.
            ComponentName contactPicker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
            Intent intent = new Intent();
            intent.setComponent(contactPicker);

            intent.setType("text/plain");

            intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            shareonWhatsapp = true;
            startActivity(intent);
        } else {
            Toast.makeText(this, "Sorry! You don't have Whatsapp installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareBasedOnPriorityPackage(String priorityPackage) {
        String shareBody;
        if (selectedSession.getShortURL() != null) {
            shareBody = tweetMsg + " on #LiveApp " + "http://short.example/" + selectedSession.getShortURL();
        } else {
            shareBody = tweetMsg + " on #LiveApp " + "http://www.streaming.example/viewPage?sid=" + selectedSession.getStream();
        }

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Targets a single package with the same text as the tweet.
        sharingIntent.setPackage(priorityPackage);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        shareonWhatsapp = true;
        startActivity(sharingIntent);
    }

    private void stopBroadcastOnLivestarting() {
        List<NameValuePair> getParams = new ArrayList<NameValuePair>(3);
        // Asks the server to stop a start that is in progress for this event; the reply is only
        // logged.
        getParams.add(new BasicNameValuePair("eventId", eventDetails.getId()));
        RequestManager.makeGetRequest(this, RequestManager.LIVESTARTING_STOP_REQUEST, RequestManager.LIVESTARTING_STOP_RESPONSE, getParams, livestartingStopCallBack);
    }

    private RequestManager.OnRequestFinishCallback livestartingStopCallBack = new PostExecuteCallback() {

        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode,
                                          JSONObject response) {
            if (VERBOSE) {
                AppLibrary.log_e(TAG, responseCode + "Stopped On Live");
            }
        }
    };

    public void startDelayedInternetCheckCountDownTimer() {
        // Does nothing while recording for a later upload; otherwise starts after 50 ms on
        // mHandler.
        if (mStatus != BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startInternetCheckCountDownTimer();
                }
            }, 50);
        }
    }

    public void stopDelayedInternetCheckCountDownTimer() {
        // Stops the countdown after 50 ms, on the same handler as the delayed start.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopInternetCheckCountDownTimer();
            }
        }, 50);
    }

    final void startInternetCheckCountDownTimer() {
        if (mStatus != BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER) {
            if (internetCheckTimer != null) {
                stopInternetCheckCountDownTimer();
            }
            // Counts 120000 ms in 1 s ticks with no per-tick work; at the end the dialog is shown.
            internetCheckTimer = new CountDownTimer(120000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    stopInternetCheckCountDownTimer();
                    showBadInternetDialog();
                }
            };
            internetCheckTimer.start();
            AppLibrary.log_d(TAG, "Internet check timer start3d!");
        }
    }

    final void stopInternetCheckCountDownTimer() {
        if (internetCheckTimer != null) {
            internetCheckTimer.cancel();
            internetCheckTimer = null;
            AppLibrary.log_d(TAG, "Internet check timer stopp3d!");
        }
    }

    final void showBadInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Bad Network");
        builder.setMessage("Oops! Your internet is too slow. Please try with a different network source.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showDelayedContinueWithUploadDialog() {
        if (mIsPreLiveStarting || mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING || mStatus == BroadCastStatus.STATE_BROADCAST_LIVE) {
            // The dialog is skipped while it is already up or while CreateEventFragment is
            // visible, and appears 100 ms later.
            if (!mIsContinueWithUploadDialogShowing && (getSupportFragmentManager().findFragmentByTag("CreateEventFragment") == null || !getSupportFragmentManager().findFragmentByTag("CreateEventFragment").isVisible())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showContinueWithUploadDialog();
                    }
                }, 100);
            }
        }
    }

    public void showContinueWithUploadDialog() {
        // The state is checked again because it may have changed during the 100 ms delay.
        if (mIsPreLiveStarting || mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING || mStatus == BroadCastStatus.STATE_BROADCAST_LIVE) {
            if (!mIsContinueWithUploadDialogShowing) {
                // The flag stops both pollings and blocks the internet dialog until a button is
                // pressed.
                mIsContinueWithUploadDialogShowing = true;
                stopRTMPTimer();
                StopPollingRequestTimer();
                // Publishing is stopped only before going live.
                if (mIsPreLiveStarting || mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING) {
                    mController.asyncStopRtmpPublishing();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                builder.setCancelable(false);
                TextView msgTextView = new TextView(this);
                builder.setTitle("Bad Network");
                msgTextView.setPadding(10, 15, 15, 10);
                msgTextView.setGravity(Gravity.CENTER);
                msgTextView.setTextColor(Color.WHITE);
                msgTextView.setTextSize(18F);
                builder.setView(msgTextView);
                msgTextView.setText("Oops! Internet too slow.\nGo back and try again later!");
                builder.setNegativeButton("Stop Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mIsContinueWithUploadDialogShowing = false;
                        stopBroadcastOnLiveSilently();
                    }
                });
                if (Build.VERSION.SDK_INT >= CUTOFF_SDK) // only these devices record
                    builder.setPositiveButton("Continue, Upload Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mIsContinueWithUploadDialogShowing = false;
                            // The state before the switch is kept, then the server is asked to
                            // start the upload for this stream.
                            mStatusOnRecordTransition = mStatus;
                            setState(BroadCastStatus.STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER);
                            sendUploadVideoStartRequest(getStreamId());
                        }
                    });
                builder.show();
            }
        }
    }

    private void updateUIForRecordWithUploadLater() {
        // A start that was still pending gets the recording UI and starts the clock once.
        if (mIsPreLiveStarting) {
            // update basic UI controls
            findViewById(R.id.actionStartButtonfullscreenmode).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonLayouts).setVisibility(View.GONE);
            findViewById(R.id.publish_stop).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_start_stream_loading).setVisibility(View.GONE);

            if (!isBroadcastTimer) {
                startTime = System.currentTimeMillis();
                timerHandler.postDelayed(updateTimerThread, 0);
                isBroadcastTimer = true;
            }
        }

        // Recording view: the watching counts are hidden and the REC mark and close button are
        // shown.
        findViewById(R.id.tv_num_watching).setVisibility(View.GONE);
        findViewById(R.id.status_rec).setVisibility(View.VISIBLE);

        if (findViewById(R.id.rl_top_layout).getVisibility() != View.VISIBLE) {
            findViewById(R.id.rl_top_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tv_num_watching_new).setVisibility(View.GONE);
        findViewById(R.id.imageviewClosefullscreenmode).setVisibility(View.VISIBLE);
        if (findViewById(R.id.rl_circular_view).getVisibility() != View.VISIBLE) {
            findViewById(R.id.rl_circular_view).setVisibility(View.VISIBLE);
        }
    }

    private void sendUploadVideoStartRequest(String streamId) {
        // Without a stream id nothing is sent and an error is logged.
        if (streamId != null && !streamId.isEmpty()) {
            AppLibrary.log_d(TAG, "Sending server request for upload video start! streamId: " + streamId);
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("streamId", streamId));
            // The reply goes to NewBroadCastPage$59.
            RequestManager.makePostRequest(this, RequestManager.UPLOAD_VIDEO_START_REQUEST, RequestManager.UPLOAD_VIDEO_START_RESPONSE, null, postParams, new NewBroadCastPage$59(this));
        } else {
            AppLibrary.log_e(TAG, "Unable to send uploadVideoStartRequest for empty streamId");
        }
    }

    private RequestManager.OnRequestFinishCallback uploadVideoStartCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (VERBOSE) {
                AppLibrary.log_d(TAG, "uploadVideoStartCallback: responseCode: " + responseCode);
            }
            // Success needs a non-empty StreamId in the reply before the upload service starts.
            if (responseCode == HttpStatus.SC_OK && response != null && !response.optString("StreamId").isEmpty()) {
                startUploadServiceForCurrentEventAndRecording();
            } else {
                // On failure the flag makes the upload send empty StreamID and ShortID, and the
                // internet dialog is shown.
                mIsStartUploadAPICallNeededBeforeUpload = true;
                if (VERBOSE) {
                    uploadVideoStartRequestError("Upload video start request failed: " + responseCode);
                }
                showInternetUnavailableDialog();
            }
        }
    };

    final void stopBroadcastOnLiveStartingSilently() {
        List<NameValuePair> getParams = new ArrayList<NameValuePair>(1);
        getParams.add(new BasicNameValuePair("eventId", eventDetails.getId()));
        // The same endpoint as stopBroadcastOnLivestarting, with a callback that only logs when
        // VERBOSE is set.
        RequestManager.makeGetRequest(this, RequestManager.LIVESTARTING_STOP_REQUEST, RequestManager.LIVESTARTING_STOP_RESPONSE, getParams, stopBroadcastOnLiveStartingSilentlyCallback);
    }

    private RequestManager.OnRequestFinishCallback stopBroadcastOnLiveStartingSilentlyCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (VERBOSE) {
                if (responseCode == HttpStatus.SC_OK) {
                    AppLibrary.log_d(TAG, "Successfully stopped on loading");
                } else {
                    AppLibrary.log_e(TAG, "Failed to stop on loading! response code: " + responseCode);
                }
            }
        }
    };

    final void stopBroadcastOnLiveSilently() {
        List<NameValuePair> transitionParams = new ArrayList<NameValuePair>(2);
        transitionParams.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
        transitionParams.add(new BasicNameValuePair("state", "complete"));
        // Completes the broadcast on the server without UI feedback; used from onPause and the
        // bad-network dialogs.
        RequestManager.makeGetRequest(this, RequestManager.TRANSITION_STOP_BROADCAST_REQUEST, RequestManager.TRANSITION_STOP_BROADCAST, transitionParams, stopBroadcastOnLiveSilentlyCallback);
    }

    private RequestManager.OnRequestFinishCallback stopBroadcastOnLiveSilentlyCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (VERBOSE) {
                if (responseCode == HttpStatus.SC_OK) {
                    AppLibrary.log_d(TAG, "Successfully Transitioned broadcast");
                } else {
                    AppLibrary.log_e(TAG, "Failed to transition broadcast! response code: " + responseCode);
                }
            }
        }
    };

    final void uploadVideoStartRequestError(String message) {
        AppLibrary.log_e(TAG, message);
    }

    public void startUploadServiceForCurrentEventAndRecording() {
        // Runs only on 4.3+, with a controller and an existing last recording file.
        if (Build.VERSION.SDK_INT >= CUTOFF_SDK && mController != null) {
            AppLibrary.log_d(TAG, "For UploadService, Controller is not null!");
            String result = StreamingActionControllerKitKat.getLastRecordedFilepath();
            if (result != null && !result.isEmpty()) {
                File file = new File(result);
                if (file.exists()) {
                    AppLibrary.log_d(TAG, "For UploadService, About to start service!");
                    Intent intent = new Intent(this, UploadService.class);
                    intent.setData(Uri.fromFile(file));
                    intent.putExtra("EventID", getEventId());
                    intent.putExtra("EventName", getEventName());
                    // A failed upload-start request is sent as empty StreamID and ShortID; the
                    // flag is cleared, so only the next upload is affected.
                    if (mIsStartUploadAPICallNeededBeforeUpload) {
                        mIsStartUploadAPICallNeededBeforeUpload = false;
                        intent.putExtra("OriginalStreamID", getStreamId());
                        intent.putExtra("StreamID", "");
                        intent.putExtra("ShortID", "");
                    } else {
                        intent.putExtra("OriginalStreamID", getStreamId());
                        intent.putExtra("StreamID", getStreamId());
                        intent.putExtra("ShortID", selectedSession.getShortURL());
                    }
                    startService(intent);
                }
            }
        }
    }

    public void handleOnRtmpErrorDelayed() {
        // remove active callbacks from previous call made
        stopRTMPTimer();
        StopPollingRequestTimer();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleOnRtmpError();
            }
        }, 100);
    }

    public void removeRTMPSubscriber() {
        // Each call uses one of the 10 RTMP attempts and rearms the 1.5 s retry.
        startRTMPTimer();
        StopPollingRequestTimer();
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("app", "live360p_v1"));
        params.add(new BasicNameValuePair("name", getStreamKey()));
        RequestManager.makeGetRequest(this, RequestManager.REMOVE_RTMP_SUBSCRIBER_REQUEST, RequestManager.REMOVE_RTMP_SUBSCRIBER_RESPONSE, params, removeRtmpCallback);
    }

    private RequestManager.OnRequestFinishCallback removeRtmpCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            // Any reply ends the attempts and goes to the common error handling.
            stopRTMPTimer();
            StopPollingRequestTimer();
            handleOnRtmpError();
        }
    };

    public void startRTMPTimer() {
        RtmpTimerCount++;
        // Up to 10 tries 1.5 s apart, each made by removeRTMPSubscriber; on the eleventh call the
        // controller gets QUIT.
        if (RtmpTimerCount <= 10) {
            RtmpTimer = new Timer();
            RtmpTimer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       // no response came from the server in time
                                       removeRTMPSubscriber();
                                   }
                               }
                    , 1500);
        } else {
            stopRTMPTimer();
            if (mController != null) {
                mController.onRtmpError("QUIT");
            }
        }
    }


    public void SocialMediaPost() {
        // Posts only while live; isUploaded is set on every call.
        if (mStatus != null & mStatus == BroadCastStatus.STATE_BROADCAST_LIVE) {
            if (toTweet) {
                shareOnTwitter();
            }
            if (toFbPost) {
                shareOnFacebook();
            }
        }
        isUploaded = true;
    }

    final void stopRTMPTimer() {
        if (RtmpTimer != null) {
            RtmpTimer.cancel();
            RtmpTimer = null;
        }
    }

    /**
     * Cancels the watchdogs and queued polls. A started broadcast offers the continue-or-stop
     * dialog only in the pending, livestarting or live states; a broadcast that has not started
     * gets the internet dialog.
     */
    void handleOnRtmpError() {
        stopRTMPTimer();
        StopPollingRequestTimer();

        if (PollingHandler != null) {
            // check whether runnable was running or not
            if (streamStatusCheck != null) {
                PollingHandler.removeCallbacks(streamStatusCheck);
            }
            if (broadcastStatusCheck != null) {
                PollingHandler.removeCallbacks(broadcastStatusCheck);
            }
        }

        if (isBroadcastStarted) {
            if (mIsPreLiveStarting || mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING || mStatus == BroadCastStatus.STATE_BROADCAST_LIVE) {
                showDelayedContinueWithUploadDialog();
            }
        } else {
            showInternetUnavailableDialog();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network means false without a lookup.
        if (networkInfo == null)
            return false;
        else {
            try {
                // InetAddress.getByName does a network lookup, which Android refuses on the main
                // thread; any exception returns false.
                InetAddress ipAddr = InetAddress.getByName("google.com");
                return !ipAddr.equals("");
            } catch (Exception e) {
                return false;
            }
        }
    }

    void showDelayedInternetUnavailableDialog(int delay) {
        // The countdown is stopped before the delayed dialog.
        stopInternetCheckCountDownTimer();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInternetUnavailableDialog();
            }
        }, delay);
    }

    public void showInternetUnavailableDialog() {
        // Not shown in STATE_DEFAULT, while the continue dialog is up, or over a visible
        // CreateEventFragment. The only button stops the broadcast on the server.
        if (!mIsContinueWithUploadDialogShowing && mStatus != BroadCastStatus.STATE_DEFAULT && (getSupportFragmentManager().findFragmentByTag("CreateEventFragment") == null || !getSupportFragmentManager().findFragmentByTag("CreateEventFragment").isVisible())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            builder.setCancelable(false);
            builder.setTitle("Bad Network");
            builder.setMessage("Oops! Your internet is too slow for streaming. Please try again!");
            builder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    stopBroadcastOnLiveSilently();
                }
            });
            builder.show();
        }
    }

    final void streamAutoIncrement() {
        List<NameValuePair> getParams = new ArrayList<NameValuePair>(3);
        getParams.add(new BasicNameValuePair("streamId", eventDetails.getPresentStreamId()));
        // The reply is ignored.
        RequestManager.makeGetRequest(this, RequestManager.STREAM_AUTOINCREMENT_REQUEST, RequestManager.STREAM_AUTOINCREMENT_RESPONSE, getParams, streamAutoIncrementCallBack);
    }

    private RequestManager.OnRequestFinishCallback streamAutoIncrementCallBack = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
        }
    };

    public TransferManager getTransferManager() {
        // Returns the S3 transfer manager built in onCreate.
        return transferManager;
    }

    public String getStreamKey() {
        // Keyed by the session's current format, so after the speed test changes the format this
        // returns the key for the new one.
        return eventDetails.getStreamKeys().get(selectedSession.getFormat());
    }

    public String getStreamId() {
        // These getters read eventDetails, which is set from the create-event response, so they
        // must not run before it.
        return eventDetails.getPresentStreamId();
    }

    public String getEventId() {
        return eventDetails.getId();
    }

    public String getEventName() {
        return eventDetails.getName();
    }

    private void checkForProfilePicUpload() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String filePath = extras.getString("UPLOAD_PROFILE_PIC_PATH");
            if (filePath != null && !filePath.isEmpty()) {
                // The extra is cleared before the upload so a later onStart does not start it
                // again.
                getIntent().putExtra("UPLOAD_PROFILE_PIC_PATH", "");
                AppLibrary.log_d("ProfilePic", "UPLOAD_PROFILE_PIC_PATH:: " + filePath);

                final String userLoginId = prefs.getString("user_login_id", null);

                if (transferManager != null && userLoginId != null && !userLoginId.isEmpty()) {
                    File file = new File(filePath);

                    // Initiate the upload
                    final Upload upload = transferManager.upload("media.images", "profile/" + userLoginId + ".jpg", file);

                    // Called from a background thread, wait until the transfer is complete
                    Thread pollThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The thread blocks until the upload completes, then reads the
                                // object URL and sends the update; any failure is only printed.
                                upload.waitForCompletion();
                                newProfilePictureUrl = transferManager.getAmazonS3Client().getResourceUrl("media.images", "profile/" + userLoginId + ".jpg");
                                updateUserRequest(newProfilePictureUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    pollThread.start();
                } else {
                    AppLibrary.log_e(TAG, "Unable to upload user seleted profile picture!");
                }
            }
        }
    }

    final void updateUserRequest(String newProfilePic) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Called from the upload thread with the new picture URL.
        params.add(new BasicNameValuePair("[user][pictureUrl]", newProfilePic));
        RequestManager.makePostRequest(this, RequestManager.USER_PROFILE_PICTURE_UPDATE_REQUEST, RequestManager.USER_PROFILE_PICTURE_UPDATE_RESPONSE, null, params, userProfileUpdateCallback);
    }

    private RequestManager.OnRequestFinishCallback userProfileUpdateCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (responseCode == HttpStatus.SC_OK) {
                // On success the extra is cleared, the URL is saved and the avatar reloads from
                // it.
                isProfilePictureUpdated = true;
                getIntent().putExtra("UPLOAD_PROFILE_PIC_PATH", "");
                prefs.edit().putString("user_profile_pic_url", newProfilePictureUrl).commit();
                getCircularImage();
                newProfilePictureUrl = "";
            } else {
                Toast.makeText(NewBroadCastPage.this, "Unable to update profile picture!", Toast.LENGTH_SHORT).show();
                AppLibrary.log_e(TAG, "User update request failed!");
                newProfilePictureUrl = "";
            }
        }
    };

    public static Context getAppilcationContextPublic() {
        return NewBroadCastPage.applicationContext;
    }

    private boolean checkPlayServicesForGcm() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Like checkPlayServices, but an unrecoverable result finishes this activity
                // instead of showing a toast.
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    public void putNewProfileImage(Bitmap bitmap, String userId, boolean animate) {
        // Caches the bitmap under the user id; animate fires a like burst for it.
        viewersProfileImages.put(userId, bitmap);
        if (animate) {
            LikeParticleEmitter(userId);
        }
    }

    private RequestManager.OnRequestFinishCallback getStreamerDetailsCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {

            if (VERBOSE) {
                try {
                    AppLibrary.log_d(TAG, "Get support get streamer object" + response.toString(3));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only SC_OK fills the popup; a JSONException while filling it is printed.
            if (responseCode == HttpStatus.SC_OK) {
                try {
                    initializeViewObjects(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void getUserDetails(String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        // The reply fills the profile popup through initializeViewObjects.
        RequestManager.makePostRequest(this, RequestManager.GET_STREAMERS_DETAILS_REQUEST, RequestManager.GET_STREAMERS_DETAILS_RESPONSE, null, params, getStreamerDetailsCallback);
    }

    public void showProfilePopup(String userId, String imageUrl, String userName) {
        // Counters start at 0 and the follow button has no listener until the user details reply
        // arrives.
        getUserDetails(userId);
        findViewById(R.id.profilenotfound).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.streamcount)).setText("0");
        ((TextView) findViewById(R.id.followingcount)).setText("0");
        ((TextView) findViewById(R.id.followercount)).setText("0");
        ((TextView) findViewById(R.id.livepopup_textView_likecount)).setText("0 ");
        ((TextView) findViewById(R.id.livepopup_textView_commentcount)).setText("0 ");
        ((TextView) findViewById(R.id.livepopup_textView_giftcount)).setText("0");
        findViewById(R.id.channel_join_relative).setOnClickListener(null);

        int commentCount = 0;

        // Comments count this user's rows with feed type 0; the like count comes from userLikeMap.
        // With no rows the texts keep their reset values.
        for (int i = 0; i < rowItems.size(); i++) {
            if (rowItems.get(i).getUserId() != null && !rowItems.get(i).getUserId().equals("") && rowItems.get(i).getUserId().equals(userId) && rowItems.get(i).getFeedType().equals("0")) {
                commentCount++;
            }
            if (userLikeMap != null && userLikeMap.containsKey(userId)) {
                ((TextView) findViewById(R.id.livepopup_textView_likecount)).setText(String.valueOf(userLikeMap.get(userId)) + " ");
            } else {
                ((TextView) findViewById(R.id.livepopup_textView_likecount)).setText("0 ");
            }

            ((TextView) findViewById(R.id.livepopup_textView_commentcount)).setText(commentCount + " ");
        }

        // The broadcaster's own profile hides the follow, height and mute controls.
        if (prefs.getString("user_login_id", "").equals(userId)) {
            findViewById(R.id.channel_join_relative).setVisibility(View.GONE);
            findViewById(R.id.channel_height).setVisibility(View.GONE);
            findViewById(R.id.mutesender).setVisibility(View.GONE);
        } else {
            findViewById(R.id.channel_join_relative).setVisibility(View.VISIBLE);
            findViewById(R.id.channel_height).setVisibility(View.VISIBLE);
            findViewById(R.id.mutesender).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.livepopup_textView_userName)).setText(AppLibrary.TitleCase(userName));

        ImageView imageView = (ImageView) findViewById(R.id.livepopup_imageView_profileImage1);
        CircularImageView cImageView = (CircularImageView) findViewById(R.id.livepopup_imageView_profileImage);
        if (AppLibrary.checkStringObject(imageUrl) != null) {

            // For example, ...?sz=50 becomes ...?sz=120; any other size value is left as it is.
            if (imageUrl.contains("?sz=")) {
                imageUrl = imageUrl.replace("?sz=50", "?sz=" + "120");
            }

            // Google URLs containing this path segment get a letter tile; FetchBitmapMethod loads
            // a URL with the same segment when a viewer has no image.
            if (imageUrl.contains("/-XdUIqdMkCWA/") && imageUrl.contains("google")) {
                Bitmap tileBitmap;
                if (AppLibrary.checkStringObject(userName) != null) {
                    tileBitmap = tileProvider.getLetterTile(userName, userName, tileSize, tileSize);
                } else {
                    tileBitmap = tileProvider.getLetterTile("Name", "Name", tileSize, tileSize);
                }

                BitmapDrawable drawable = new BitmapDrawable(res, tileBitmap);
                cImageView.setImageDrawable(drawable);
                imageView.setVisibility(View.GONE);
                cImageView.setVisibility(View.VISIBLE);
            } else {
                cImageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(NewBroadCastPage.this).load(imageUrl).fit().centerCrop()
                        .transform(new ColoredRoundedTransformation("white", 8)).into(imageView);
            }
        } else {
            Bitmap tileBitmap;
            if (AppLibrary.checkStringObject(userName) != null) {
                tileBitmap = tileProvider.getLetterTile(userName, userName, tileSize, tileSize);
            } else {
                tileBitmap = tileProvider.getLetterTile("Name", "Name", tileSize, tileSize);
            }

            BitmapDrawable drawable = new BitmapDrawable(res, tileBitmap);
            cImageView.setImageDrawable(drawable);
            imageView.setVisibility(View.GONE);
            cImageView.setVisibility(View.VISIBLE);
        }

        // popup showing variable set to true....
        findViewById(R.id.channelInfoPopupOverlay).setVisibility(View.VISIBLE);

        profilePopup.setVisibility(View.VISIBLE);
        isProfilePopupVisible = true;

        // channelinfo_animation
        YoYo.with(Techniques.SlideInUp).duration(300L).playOn(profilePopup);
    }

    final void initializeViewObjects(final JSONObject response) throws JSONException {

        final JSONObject userObject = response.getJSONObject("user");
        final TextView followingButtonPopup = (TextView) findViewById(R.id.livepopup_textView_follow);
        final ImageView followIconPopup = (ImageView) findViewById(R.id.iv_follow_image_livePopup);

        final RelativeLayout followContainor = (RelativeLayout) findViewById(R.id.channel_join_relative);
        // The follow label text doubles as the follow state that the click handler reads.
        if (response.getBoolean("isFollowed")) {
            followingButtonPopup.setText("FOLLOWING");
            followContainor.setBackgroundResource(R.drawable.button_main_follow);
            followIconPopup.setImageResource(R.drawable.following);
            (findViewById(R.id.livepopup_bellIcon)).setVisibility(View.VISIBLE);

        } else {
            followingButtonPopup.setText("FOLLOW");
            followContainor.setBackgroundResource(R.drawable.button_main_unfollow);
            followIconPopup.setImageResource(R.drawable.follow);
            (findViewById(R.id.livepopup_bellIcon)).setVisibility(View.GONE);
        }

        if (response.optBoolean("notify")) {
            ((ImageView) findViewById(R.id.notifyIcon)).setImageResource(R.drawable.bell_enable);
        } else {
            ((ImageView) findViewById(R.id.notifyIcon)).setImageResource(R.drawable.bell_disable);
        }

        (findViewById(R.id.livepopup_bellIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips notify inside the response object, so the next tap sends the
                // opposite state.
                boolean notify = !response.optBoolean("notify");
                toggleNotificationRequest(notify ? "on" : "off", userObject.optString("_id"));
                try {
                    response.put("notify", notify);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((ImageView) findViewById(R.id.notifyIcon)).setImageResource(notify ? R.drawable.bell_enable : R.drawable.bell_disable);
            }
        });

        (findViewById(R.id.channel_join_relative)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI changes at once, without waiting for the follow or unfollow reply.
                if (followingButtonPopup.getText().toString().equals("FOLLOWING")) {
                    unFollowUser(userObject.optString("_id"));
                    followingButtonPopup.setText("FOLLOW");
                    followIconPopup.setImageResource(R.drawable.follow);
                    followContainor.setBackgroundResource(R.drawable.button_main_unfollow);
                    (findViewById(R.id.livepopup_bellIcon)).setVisibility(View.GONE);

                } else {
                    followUser(userObject.optString("_id"));
                    followingButtonPopup.setText("FOLLOWING");
                    followIconPopup.setImageResource(R.drawable.following);
                    followContainor.setBackgroundResource(R.drawable.button_main_follow);
                    (findViewById(R.id.livepopup_bellIcon)).setVisibility(View.VISIBLE);

                }
            }
        });

        // The gift count appears only when the user has an interactions object.
        if (userObject.optJSONObject("interactions") != null) {
            ((TextView) findViewById(R.id.livepopup_textView_giftcount)).setText(AppLibrary.getStringCount(userObject.optJSONObject("interactions").optInt("recieved")));
        }

        ((TextView) findViewById(R.id.streamcount)).setText(response.optString("streamCount"));
        ((TextView) findViewById(R.id.followingcount)).setText(response.optString("followerCount"));
        ((TextView) findViewById(R.id.followercount)).setText(response.optString("followedCount"));

    }

    final void toggleNotificationRequest(String state, String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("state", state));
        params.add(new BasicNameValuePair("followedId", userId));
        // The reply is ignored.
        RequestManager.makePostRequest(this, RequestManager.TOGGLE_NOTIFICATION_REQUEST, RequestManager.TOGGLE_NOTIFICATION_RESPONSE, null, params, toggleNotificationCallback);
    }

    private RequestManager.OnRequestFinishCallback toggleNotificationCallback = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
        }
    };

    final void followUser(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("followIds", id));
        // The reply is only logged, and only when VERBOSE is set.
        RequestManager.makePostRequest(this, RequestManager.FOLLOW_USER_REQUEST, RequestManager.FOLLOW_USER_RESPONSE, null, params, followUserResponse);
    }

    private RequestManager.OnRequestFinishCallback followUserResponse = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (responseCode == HttpStatus.SC_OK && VERBOSE) {
                AppLibrary.log_i("Follow Post", String.valueOf(response));
            }
        }
    };

    final void unFollowUser(String id) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("unFollowIds", id));
        RequestManager.makePostRequest(this, RequestManager.UNFOLLOW_USER_REQUEST, RequestManager.UNFOLLOW_USER_RESPONSE, null, params, unfollowUserResponse);
    }

    private RequestManager.OnRequestFinishCallback unfollowUserResponse = new PostExecuteCallback() {
        @Override
        public void onPostExecuteCallback(int endPointCode, int responseCode, JSONObject response) {
            if (responseCode == HttpStatus.SC_OK) {
                if (VERBOSE) {
                    AppLibrary.log_i("Unfollow Post", String.valueOf(response));
                }
            }
        }
    };

    private void removeSocket() {
        // off() removes every listener, so setSocket has to register them again before the next
        // connect.
        if (socket != null) {
            AppLibrary.log_d(TAG, "Removing socket listeners");
            socket.disconnect();
            socket.off();
        }
    }

    final void setSocket(final boolean checkForMResume) {

        // A new live session starts with cleared chat rows, like map and counters.
        if (checkForMResume) {
            likeCount = 0;
            isSocketConnected = false;
            interactionCount = 0;
            userLikeMap.clear();
            rowItems.clear();
            mshared = 0;
            mLiked = 0;
            mFollowed = 0;
            mjoined = 0;
        }

        if (socket != null) {
            AppLibrary.log_d(TAG, "Socket Instance found,disconnecting the socket connection");
            socket.disconnect();
        }
        // Socket callbacks arrive off the UI thread, so every listener that touches views or the
        // adapter goes through runOnUiThread.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                isSocketConnected = true;
            }
        }).on("hostInitResponse", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (VERBOSE) {
                    AppLibrary.log_d(TAG, "Host init response received");
                }
            }
        }).on("joined", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] instanceof JSONObject) {
                            JSONObject data = (JSONObject) args[0];
                            addFeedToAdapter(data, true);
                            fetchJoinedUser(data);
                        }
                    }
                });
            }
        }).on("currentlyWatching", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] != null) {
                            try {
                                // The count passes through getStringCount; a non-numeric value
                                // throws NumberFormatException, which is printed.
                                WatchingNow = getStringCount(String.valueOf(args[0]));
                                tv_num_watching.setText(WatchingNow);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).on("videoLiked", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] instanceof JSONObject) {
                            JSONObject data = (JSONObject) args[0];
                            String userId = data.optString("userId");
                            likeCount++;
                            Integer userLikes = userLikeMap.get(userId);
                            // Per-user likes: the first like stores 1, later ones add 1.
                            userLikeMap.put(userId, userLikes == null ? 1 : userLikes + 1);
                            addFeedToAdapter(data, false);
                            // A cached bitmap animates at once; otherwise the image is fetched and
                            // animated when it loads.
                            if (viewersProfileImages.containsKey(userId)) {
                                LikeParticleEmitter(userId);
                            } else {
                                FetchBitmapMethod(userId, data.optString("profileImage"), true, data.optString("username"));
                            }
                        }
                    }
                });
            }
        }).on("userFollowed", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] instanceof JSONObject) {
                            JSONObject data = (JSONObject) args[0];
                            addFeedToAdapter(data, false);
                            incrementInteractions(data.optString("userId"));
                        }
                    }
                });
            }
        }).on("viewerMessage", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] instanceof JSONObject) {
                            JSONObject data = (JSONObject) args[0];
                            // A message identical to the last row from the same user is dropped.
                            if (!isRepeatedFeed(data.optString("userId"), data.optString("message"))) {
                                addFeedToAdapter(data, false);
                                incrementInteractions(data.optString("userId"));
                            }
                        }
                    }
                });
            }
        }).on("shared", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (args.length > 0 && args[0] instanceof JSONObject) {
                            JSONObject data = (JSONObject) args[0];
                            addFeedToAdapter(data, false);
                            incrementInteractions(data.optString("userId"));
                        }
                    }
                });
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                isSocketConnected = false;
            }
        });
        AppLibrary.log_d(TAG, "Connecting socket client");

        socket.connect();

        // hostInit is sent 3 s after connecting, with the present stream id.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (socket != null) {
                    try {
                        socket.emit("hostInit",
                                new JSONObject().put("streamId", eventDetails.getPresentStreamId()));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 3 * 1000);
    }

    final String getStringCount(String countText) {
        String result = "";
        /*
         * Formatting the like count depending upon the number of likes received
		 */
        int count = Integer.parseInt(countText);
        DecimalFormat decim = new DecimalFormat("0.0");
        // 1000 or less stays plain, up to 99,999 shows thousands as k, and 100,000 or more divides
        // by 100,000 as l. For example, 1500 gives 1.5k and 250000 gives 2.5l. DecimalFormat
        // follows the default locale's separator.
        if (count <= 1000) {
            result = Integer.toString(count);

        } else if (count > 1000 && count < 100000) {
            result = decim.format(count / 1000.00) + "k";

        } else if (count >= 100000) {
            result = decim.format(count / 100000.00) + "l";
        }

        return result;
    }

    // Socket Listener
    final void addFeedToAdapter(JSONObject object, boolean possibleJoinedFeed) {
        try {
            if (object != null) {
                if (VERBOSE) {
                    AppLibrary.log_d(TAG, "Adding feed to adapter, Object is -"
                            + object.toString());
                }

                String profileImageUrl = object.optString("profileImage");
                String name = object.optString("username");
                String message = object.optString("message");
                object.optString("created_at");
                String feedType = object.optString("feedType");
                object.optString("state");
                String userId = object.optString("userId", null);

                RowItem lastRowItem = null;
                if (adapter.getCount() > 0) {
                    lastRowItem = rowItems.get(adapter.getCount() - 1);
                }

                // Consecutive events of the same feed type, other than 0 and 3, merge into the
                // last row with a run count. For example, three likes in a row give one row
                // reading "C +2".
                if (lastRowItem != null && !feedType.equals("0") && !feedType.equals("3") && lastRowItem.getFeedType().equals(feedType)) {
                    lastRowItem.setImageUrl(profileImageUrl);
                    lastRowItem.setName(name);
                    lastRowItem.setMessage(message);
                    lastRowItem.setUserId(userId);
                    if (feedType.equals("1")) {
                        mLiked++;
                        lastRowItem.setName(name + " +" + mLiked);
                    } else if (feedType.equals("2")) {
                        mFollowed++;
                        lastRowItem.setName(name + " +" + mFollowed);
                    } else if (feedType.equals("3")) {
                        mshared++;
                        lastRowItem.setName(name + " +" + mshared);
                    } else if (feedType.equals("4")) {
                        mjoined++;
                        lastRowItem.setName(name + " +" + mjoined);
                    }

                } else {
                    // Every new row resets all four run counters.
                    mLiked = 0;
                    mFollowed = 0;
                    mshared = 0;
                    mjoined = 0;

                    RowItem rowItem = null;
                    if (possibleJoinedFeed) {
                        rowItem = new RowItem(
                                AppLibrary.checkStringObject(profileImageUrl),
                                AppLibrary.checkStringObject(name),
                                AppLibrary.checkStringObject(message),
                                AppLibrary.checkStringObject(object.optString("userId")),
                                AppLibrary.checkStringObject(feedType));
                    } else {
                        rowItem = new RowItem(
                                AppLibrary.checkStringObject(profileImageUrl),
                                AppLibrary.checkStringObject(name),
                                AppLibrary.checkStringObject(message),
                                AppLibrary.checkStringObject(object.optString("userId")),
                                AppLibrary.checkStringObject(feedType));
                    }

                    rowItems.add(rowItem);
                }

                // Animated rows, then the list is resized and scrolled to the bottom.
                adapter.animateChatRow = true;
                adapter.notifyDataSetChanged();

                updateListViewHeight();

                scrollMyListViewToBottom();
                listView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // The broadcaster's own chat line (EmoticonPagerAdapter), saved like a viewer's chat but as presenter
    public void sendChatMessage(String message) {
        // Sent to the server and added locally right away; the presenter flag is a string, not a
        // boolean.
        try {
            JSONObject chat = new JSONObject().put("streamId", getStreamId()).put("userId", prefs.getString("user_login_id", null))
                    .put("username", prefs.getString("user_name", null)).put("profileImage", prefs.getString("user_profile_pic_url", null))
                    .put("message", message).put("presenter", "true").put("feedType", "0").put("state", "live")
                    .put("source", "mobile").put("created_at", Long.toString(System.currentTimeMillis() / 1000));
            socket.emit("saveChat", chat);
            addFeedToAdapter(chat, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateListViewHeight() {
        Resources r = getResources();
        // Each row is 44 dp with 5 dp between rows. For example, at density 3, 5 rows give 5 × 132
        // + 4 × 15 = 720 px, under a portrait cap of 2/5 of 1920 = 768 px.
        float convertedHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, r.getDisplayMetrics());
        float convertedPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

        RelativeLayout.LayoutParams layoutPrms;

        if (isDisplayPortrait()) {
            if (((convertedHeight * adapter.getCount()) + ((adapter.getCount() - 1) * convertedPadding)) > ((height * 2) / 5)) {
                layoutPrms = new RelativeLayout.LayoutParams((width * 4) / 5, (height * 2) / 5);
            } else {
                layoutPrms = new RelativeLayout.LayoutParams((width * 4) / 5, (int) ((convertedHeight * adapter.getCount()) + ((adapter.getCount() - 1) * convertedPadding)));
            }
        } else {
            // Landscape swaps the portrait screen sizes: half the height as width, with a cap of
            // half the width.
            if (((convertedHeight * adapter.getCount()) + ((adapter.getCount() - 1) * convertedPadding)) > (width / 2)) {
                layoutPrms = new RelativeLayout.LayoutParams((height / 2), (width / 2));
            } else {
                layoutPrms = new RelativeLayout.LayoutParams((height / 2), (int) ((convertedHeight * adapter.getCount()) + ((adapter.getCount() - 1) * convertedPadding)));
            }
        }
        listView.setLayoutParams(layoutPrms);
    }

    final void FetchBitmapMethod(final String userId, String imageUrl, final boolean possibleFeedForJoinedUser, String userName) {

        // The target is kept in a field because Picasso holds it weakly; a loaded bitmap goes to
        // createLikeBitmap.
        target = new Target() {

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {
                if (VERBOSE) {
                    AppLibrary.log_i(TAG, "on preload");
                }
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                createLikeBitmap(bitmap, possibleFeedForJoinedUser, userId);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (VERBOSE) {
                    AppLibrary.log_i(TAG, "on Failed");
                }
            }
        };

        if (VERBOSE) {
            Log.d(TAG, "FetchBitmapMethod, user id : " + userId);
            AppLibrary.log_d(TAG, "Picture url is - " + imageUrl);
        }

        // An empty URL loads the fixed fallback image instead.
        if (imageUrl != null && !imageUrl.equals("") && target != null) {
            Picasso
                    .with(this)
                    .load(imageUrl).into(target);
        } else {
            Picasso
                    .with(this)
                    .load("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50")
                    .into(target);
        }
    }

    public void createLikeBitmap(Bitmap bitmap, boolean possibleJoinedFeed, String userId) {
        if (VERBOSE) {
            AppLibrary.log_d(TAG, "Inside createLikeBitmap, Bitmap is -" + bitmap);
        }

        // The bitmap is handed to BitmapWorkerClass with the user id and join flag.
        new BitmapWorkerClass(bitmap, this, userId, possibleJoinedFeed).execute(new Integer[0]);
    }

    final void LikeParticleEmitter(String userId) {
        // The broadcaster's own likes do not animate.
        if (userId.equals(prefs.getString("user_login_id", null))) {
            if (VERBOSE) {
                AppLibrary.log_d(TAG, "Same User tried to like");
            }
        } else {
            View viewForLikes = findViewById(R.id.particleView);
            if (viewersProfileImages.get(userId) != null && viewForLikes != null) {
                if (VERBOSE) {
                    Log.d(TAG, "user bitmap is not null, userId : " + userId);
                }
                // One particle with the viewer's image, living 1500 ms, moving upward with a
                // slight leftward drift. It grows from 0.2 to full size in the first 800 ms and
                // fades from 500 ms on.
                new com.plattysoft.leonids.ParticleSystem(this, 1, viewersProfileImages.get(userId), 1500L).setSpeedByComponentsRange(-0.04F, 0.0F, -0.18F, -0.24F)
                        .setAcceleration(3e-05F, -10).setInitialRotationRange(-30, 30).addModifier(new com.plattysoft.leonids.modifiers.AlphaModifier(255, 0, 500L, 2000L))
                        .addModifier(new com.plattysoft.leonids.modifiers.ScaleModifier(0.2F, 1.0F, 0L, 800L)).oneShot(viewForLikes, 1);
            } else {
                Log.d(TAG, "user bitmap is null for userId : " + userId);
            }
        }
    }

    public void incrementInteractions(String lastCommentUserId) {
        interactionCount += 1;
        // The count is formatted by AppLibrary.getStringCount and flipped in over 250 ms.
        tv_chat_num.setText("" + AppLibrary.getStringCount(interactionCount));

        YoYo.with(Techniques.FlipInX).duration(250L).interpolate(new AccelerateInterpolator()).playOn(tv_chat_num);

        tv_chat_num.setText("" + AppLibrary.getStringCount(interactionCount));

        if (VERBOSE) {
            AppLibrary.log_d(TAG, "Incremented the interaction");
        }

    }

    public void fetchJoinedUser(JSONObject object) {
        // First fetch image, if asynchronously getting image from url, then
        // fetch comment as well here.
        String userId = object.optString("userId");
        String imageUrl = object.optString("profileImage");
        String userName = object.optString("username");
        // A cached bitmap animates the join at once; otherwise the image is fetched.
        if (viewersProfileImages.containsKey(userId)) {
            if (VERBOSE) {
                Log.d(TAG, "Fetched joined user, image is already there : " + userId);
            }
            LikeParticleEmitter(userId);
        } else {
            FetchBitmapMethod(userId, imageUrl, true, userName);
        }
    }

    public boolean isDisplayPortrait() {
        // Reads the current configuration, not the sizes stored in onCreate.
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    final boolean isRepeatedFeed(String userId, String message) {
        RowItem lastRowItem = null;
        if (adapter.getCount() > 0) {
            lastRowItem = rowItems.get(adapter.getCount() - 1);
        }

        // Compares only with the last row, and only when both user ids and messages are present.
        if (lastRowItem != null && AppLibrary.checkStringObject(userId) != null && AppLibrary.checkStringObject(message) != null &&
                AppLibrary.checkStringObject(lastRowItem.getUserId()) != null &&
                AppLibrary.checkStringObject(lastRowItem.getMessage()) != null &&
                lastRowItem.getUserId().equals(userId) && lastRowItem.getMessage().equals(message)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Every touch goes to the views first. The controller sees it only when the sticker
            // pager takes it; otherwise the method returns false.
            super.dispatchTouchEvent(ev);
            if (ParentStickerFragment.stickerPager != null) {
                if (ParentStickerFragment.stickerPager.onTouchEvent(ev)) {
                    if (mController instanceof StreamingActionControllerKitKat)
                    return ((StreamingActionControllerKitKat) mController).handleOnTouch(ev);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    final void popTheStickerFragment() {
        // Removes ParentSticker once per launch; a failed removal is only printed.
        if (!mIsStickerFragmentPopped) {
            mIsStickerFragmentPopped = true;
            try {
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("ParentSticker")).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
