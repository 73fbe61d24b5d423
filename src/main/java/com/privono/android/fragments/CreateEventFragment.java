/*
 * Dashboard fragment of the broadcast host. It lists live and popular events in two tabs with
 * paging and pull-to-refresh, runs the enable-live-streaming and go-live flow, and shows a
 * post-broadcast popup for the last recording. onCreate casts the host activity to
 * NewBroadCastPage, which supplies location, the streaming controller and recording details.
 * Server replies arrive on the numbered callback classes, which read and write this fragment's
 * package-private fields. Only the visibility of popularSeparator and nearbySeparator records
 * which tab is selected. recordedContainerView and saveRecording are static and shared by every
 * instance.
 */
package com.privono.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.privono.android.NewIntroLogin;
import com.privono.android.R;
import com.privono.android.adapters.CardItem;
import com.privono.android.adapters.EventListBaseAdapter;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.apihandling.RequestManager.OnRequestFinishCallback;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.broadcast.PreviewLayout;
import com.privono.android.broadcast.StreamingActionControllerKitKat;
import com.privono.android.broadcast.StreamingActionControllerLegacy;
import com.privono.android.data.EventDetails;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.ColoredRoundedTransformation;
import com.privono.android.util.InfiniteScrollListener;
import com.privono.android.util.SettingsSpinner;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateEventFragment extends Fragment implements ConnectionCallbacks, OnConnectionFailedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "CreateEventFragment";
    /**
     * Set in onActivityCreated on API 18 and above to the host's GL preview surface, which is then
     * passed to the KitKat streaming controller.
     */
    public static GLSurfaceView preview;
    /**
     * Static handle on the post-broadcast popup, taken from the latest onCreateView. Its tag,
     * "Visible" or "Gone", is what getPopupTag reports.
     */
    public static View recordedContainerView;
    /**
     * If this is set when the popup opens, the recording counts as saved and the host starts its
     * upload service. The flag is then cleared.
     */
    public static boolean mIsRecordingWithUploadLater = false;
    public static boolean isComingFromBroadcast = false;
    public static boolean isComingFromFragment = false;
    /**
     * Becomes true once the current recording is saved to the gallery. It blocks a second save and
     * stops setPopupVisibilityGone from deleting the file. initializeRecordedPopupViews resets it
     * for each new popup.
     */
    public static boolean saveRecording = false;
    /**
     * Cards for the live tab, the events with status 1. setUpEventListLive clears it, and its last
     * card's id is sent as lastId for the next page.
     */
    List<CardItem> cardItems;
    /**
     * Cards for the popular tab, holding every event whose status is not 1.
     */
    List<CardItem> cardItemsPopular;
    RelativeLayout enableLiveStreamPopup;
    /**
     * One loader view, used as the paging footer of both lists.
     */
    View footerView;
    ImageView ivNearbyToggle;
    RelativeLayout iv_go_live;
    ListView lvEventListLive;
    ListView lvEventListPopular;
    InfiniteScrollListener mliveListener;
    InfiniteScrollListener mpopularListener;
    View nearbySeparator;
    NewBroadCastPage newBroadCastPage;
    RelativeLayout noContentImageView;
    TextView noContentTextView;
    View popularSeparator;
    /**
     * prefs and preferences both open the app_settings file. prefs is set in onCreate and
     * preferences in onCreateView.
     */
    SharedPreferences prefs;
    RelativeLayout rlListviewLoader;
    RotateAnimation rotateAnimation;
    RelativeLayout shadowLayout;
    LinearLayout shareContentLayout;
    SwipeRefreshLayout swipeContainerLive;
    SwipeRefreshLayout swipeContainerPopular;
    TextView tvNearby;
    TextView tvPopular;
    /**
     * Set in onDestroy. The status callbacks read it to stop their delayed retries.
     */
    boolean isDestroyed = false;
    SharedPreferences preferences;
    String[] settingsItems = new String[]{"Profile", "LogOut"};
    int[] imageArray = new int[]{R.drawable.ic_spinner_profile, R.drawable.ic_spinner_logout};
    /**
     * Stays false until the spinner's first selection, which the settings listener ignores.
     * onCreateView resets it for each new view.
     */
    boolean firstClick = false;
    private String mParam1;
    private String mParam2;
    private LinearLayout saveVideoButton;
    private ImageView iv_skip_to_dashboard;
    private RelativeLayout rl_skip_to_dashboard;
    private EditText et_event_broadcast_name;
    private SettingsSpinner spinner;
    private boolean isKeyboardVisible = true;
    private GoogleApiClient mGoogleApiClient;
    private CreateEventFragment$OnFragmentInteractionListener mListener;
    private net.frakbot.jumpingbeans.JumpingBeans processingBeans;
    /**
     * Created on the thread that builds the fragment. It runs the delayed hide of the confirmation
     * popup.
     */
    private Handler mHandler = new Handler();
    /**
     * Each callback and listener below is created once per fragment, so every request and popup
     * reuses the same instance.
     */
    private RequestManager.OnRequestFinishCallback enableLiveStreamingStatusCallback = new CreateEventFragment$10(this);
    RequestManager.OnRequestFinishCallback preEventCreationCallback = new CreateEventFragment$11(this);
    private View.OnClickListener watchNowButtonClick = new CreateEventFragment$19(this);
    private View.OnClickListener popupCloseClick = new CreateEventFragment$22(this);
    private View.OnClickListener saveVideoClick = new CreateEventFragment$24(this);
    private AdapterView.OnItemSelectedListener settingsListener = new CreateEventFragment$25(this);
    private LinearLayout watchNowButton;
    private RelativeLayout closeButton;
    private ImageView iv_location, gifLoader;
    private Toolbar toolbar;
    private RelativeLayout rlPopular;
    private RelativeLayout rlNearby;
    private TextView tv_event_location;
    private ProgressBar progressWheel;
    RelativeLayout iv_pre_live;
    private boolean nearby_state = false;
    private double defVal = 0.0;
    private double defLatitude = 28.6139;
    private double defLongitude = 77.2090;
    private ValueCallback callback = new CreateEventFragment$26(this);
    /**
     * Search radius, sent as a string in the distance parameter of nearby requests. It starts at
     * "1000", and the events callback raises it to "10000" and then "100000" when nothing is
     * found.
     */
    String nearbyDistance = "1000";
    private EventListBaseAdapter eventAdapter;
    private EventListBaseAdapter eventAdapterPopular;
    /**
     * One callback serves both tabs' event pages. It works out which tab is showing from the
     * separators' visibility.
     */
    private RequestManager.OnRequestFinishCallback mobileDashboardEventsCallBack = new CreateEventFragment$28(this);

    /**
     * Stores both strings in the arguments bundle, and onCreate copies them into mParam1 and
     * mParam2.
     */
    public static CreateEventFragment newInstance(String param1, String param2) {
        CreateEventFragment fragment = new CreateEventFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreateView to have run, because until then recordedContainerView is null.
     */
    public static String getPopupTag() {
        return (String) recordedContainerView.getTag();
    }

    /**
     * Marks the popup as shown; setPopupVisibilityGone sets the tag back to "Gone".
     */
    public static void setPopupTag() {
        recordedContainerView.setTag("Visible");
    }

    /**
     * Runs before any view exists. It casts the host to NewBroadCastPage, so the host must be one.
     * It then builds the Google client with the Plus API, which onStart connects, and creates the
     * two card lists that the callbacks later fill.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newBroadCastPage = (NewBroadCastPage) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        prefs = getActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        mGoogleApiClient = new Builder(getActivity()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
        AppLibrary.log_i(TAG, "OnCreate");
        cardItems = new ArrayList<CardItem>();
        cardItemsPopular = new ArrayList<CardItem>();

    }

    /**
     * Wires every view and listener, then loads the popular list; the live list loads later, on
     * its tab click or a refresh. When the host has just finished a timed broadcast that left a
     * recorded file, it also shows the post-broadcast popup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_create_event_new, container, false);

        //NEW ENABLE LIVE STREAMING
        enableLiveStreamPopup = (RelativeLayout) view.findViewById(R.id.rl_enable_live_stream_dialogue);
        enableLiveStreamPopup.setOnClickListener(new CreateEventFragment$1(this));
        enableLiveStreamPopup.findViewById(R.id.iv_cancel_live_streaming_dialogue).setOnClickListener(new CreateEventFragment$12(this));
        enableLiveStreamPopup.findViewById(R.id.iv_go_to_login).setOnClickListener(new CreateEventFragment$23(this));

        shadowLayout = (RelativeLayout) view.findViewById(R.id.transparent_view);

        // Each time a view is created, the static popup handle is pointed at this view.
        recordedContainerView = view.findViewById(R.id.incl_recorded_popup_layout);
        initializeRotationAnimation();
        final FragmentActivity activity = getActivity();
        // Clears the keep-screen-on and fullscreen flags on the host window, so neither stays set
        // while the dashboard is shown.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recordedContainerView.setTag("Gone");
        // Hides the host's broadcast preview surface while the dashboard is shown.
        getActivity().findViewById(R.id.sv_broadcast_preview_surfaceview).setVisibility(View.GONE);
        // Reset so that the spinner's set-up selection on this new view is ignored again.
        firstClick = false;
        // Converts 55 dp to pixels for the current screen density; for example, a density of 2.0
        // gives 110 px.
        int offsetPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());;
        spinner = (SettingsSpinner) view.findViewById(R.id.my_settings_spinner);

        // The drop-down offset is applied only on API 21 and later.
        if (Build.VERSION.SDK_INT > 20) {
            spinner.setDropDownVerticalOffset(offsetPixels);
        }
        spinner.setAdapter(new CreateEventSpinnerAdapter(this, getActivity(), R.layout.when_drawer_opened, settingsItems));
        spinner.setOnItemSelectedListener(settingsListener);
        spinner.setOnItemSelectedEvenIfUnchangedListener(settingsListener);

        preferences = getActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        progressWheel = (ProgressBar) view.findViewById(R.id.my_progress_bar);
        iv_location = (ImageView) view.findViewById(R.id.iv_location);
        rlListviewLoader = (RelativeLayout) view.findViewById(R.id.rl_listview_loader);
        tv_event_location = (TextView) view.findViewById(R.id.tv_event_location);
        iv_go_live = (RelativeLayout) view.findViewById(R.id.iv_go_live);
        // The go-live button starts clickable; its own click makes it unclickable.
        iv_go_live.setClickable(true);
        iv_pre_live = (RelativeLayout) view.findViewById(R.id.iv_pre_live);
        gifLoader = (ImageView) view.findViewById(R.id.iv_pre_live_loader);
        // Hides both go-live buttons and the loader, then shows exactly one button based on the
        // stored enabled_live_stream flag.
        hideGoLiveImages();

        if (preferences.getBoolean("enabled_live_stream", false)) {
            iv_go_live.setVisibility(View.VISIBLE);
        } else {
            iv_pre_live.setVisibility(View.VISIBLE);
        }

        lvEventListLive = (ListView) view.findViewById(R.id.lv_event_list_live);

        // Inflated with no parent. This one footer is added to and removed from the lists as
        // paging needs.
        footerView = ((LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_loader, null);

        mliveListener = new CreateEventFragment$30(this);
        lvEventListLive.setOnScrollListener(mliveListener);

        lvEventListPopular = (ListView) view.findViewById(R.id.lv_event_list_popular);
        mpopularListener = new CreateEventFragment$31(this);
        lvEventListPopular.setOnScrollListener(mpopularListener);

        noContentImageView = (RelativeLayout) view.findViewById(R.id.rl_no_active_events);
        noContentTextView = (TextView) view.findViewById(R.id.tv_no_events_text);

        rlPopular = (RelativeLayout) view.findViewById(R.id.rl_popular);
        rlNearby = (RelativeLayout) view.findViewById(R.id.rl_nearby);
        tvPopular = (TextView) view.findViewById(R.id.tv_popular);
        tvNearby = (TextView) view.findViewById(R.id.tv_nearby);
        popularSeparator = view.findViewById(R.id.popular_separator);
        nearbySeparator = view.findViewById(R.id.nearby_separator);
        ivNearbyToggle = (ImageView) view.findViewById(R.id.iv_nearby_toggle);
        ImageView ivInfo = (ImageView) view.findViewById(R.id.iv_info);
        ivInfo.setOnClickListener(new CreateEventFragment$32(this));

        // The icon shows as enabled only when both the stored isLocationEnabled flag and the
        // host's GPS check are true.
        if (preferences.getBoolean("isLocationEnabled", false) && newBroadCastPage.isGpsEnabled()) {
            ivNearbyToggle.setImageResource(R.drawable.ic_location_enabled);
        } else {
            ivNearbyToggle.setImageResource(R.drawable.ic_location_disabled);
        }

        ivNearbyToggle.setOnClickListener(new CreateEventFragment$33(this));

        rlPopular.setOnClickListener(new CreateEventFragment$34(this));

        rlNearby.setOnClickListener(new CreateEventFragment$35(this));

        iv_go_live.setOnClickListener(new CreateEventFragment$2(this));

        iv_pre_live.setOnClickListener(new CreateEventFragment$3(this));

        AppLibrary.log_i(TAG, "OnCreateView");

        lvEventListLive.setOnItemClickListener(new CreateEventFragment$4(this));

        lvEventListPopular.setOnItemClickListener(new CreateEventFragment$5(this));

        swipeContainerLive = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerLive);
        swipeContainerPopular = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerPopular);

        swipeContainerLive.setOnRefreshListener(new CreateEventFragment$6(this));

        swipeContainerPopular.setOnRefreshListener(new CreateEventFragment$7(this));

        swipeContainerLive.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeContainerPopular.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Only the popular list is fetched on first view. The live list loads when its tab is
        // clicked while cardItems is empty.
        setUpEventListPopular();

        // The popup appears only after a timed broadcast that left a non-empty recording path.
        // Both branches clear isBroadcastTimer, so the popup shows once.
        if (newBroadCastPage != null && NewBroadCastPage.isBroadcastTimer
                && !StreamingActionControllerKitKat.getLastRecordedFilepath().equals("")) {
            initializeRecordedPopupViews();
            NewBroadCastPage.isBroadcastTimer = false;
            recordedContainerView.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.Landing).duration(700).playOn(recordedContainerView);
            CreateEventFragment.setPopupTag();

            // After 3000 ms, updateRecordedPopup moves the popup from its processing state to
            // watch-now.
            new Handler().postDelayed(new CreateEventFragment$8(this), 3000);
        } else {
            NewBroadCastPage.isBroadcastTimer = false;
            isComingFromBroadcast = false;
        }

        return view;
    }

    /**
     * Stops the jumping dots, shows the watch-recording text and changes the processing label to
     * WATCH NOW. Only at this point does watchNowButton get its click listener. It relies on
     * initializeRecordedPopupViews having set processingBeans and watchNowButton.
     */
    public void updateRecordedPopup() {
        if (CreateEventFragment.recordedContainerView != null) {

            processingBeans.stopJumping();
            recordedContainerView.findViewById(R.id.tv_watch_recording).setVisibility(View.VISIBLE);
            ((TextView) recordedContainerView.findViewById(R.id.tv_processing)).setText("WATCH NOW");
            watchNowButton.setOnClickListener(watchNowButtonClick);
        }
    }

    /**
     * Shows the rotating loader in place of both go-live buttons while the pre-event is being
     * created. hideGoLiveImages resets the rotation before it starts again.
     */
    public void updateLiveProgressAsset() {
        hideGoLiveImages();
        gifLoader.setVisibility(View.VISIBLE);
        gifLoader.startAnimation(rotateAnimation);
    }

    /**
     * Stops the loader's endless rotation and hides the loader and both go-live buttons. Callers
     * then show the one view they want.
     */
    final void hideGoLiveImages() {
        rotateAnimation.cancel();
        rotateAnimation.reset();
        gifLoader.clearAnimation();
        gifLoader.setVisibility(View.GONE);
        iv_pre_live.setVisibility(View.GONE);
        iv_go_live.setVisibility(View.GONE);
    }

    /**
     * Dims the screen, slides the popup in over 300 ms and asks the server for the live-streaming
     * status. The cancel button stays unclickable until the status reply is an error.
     */
    final void showEnableLiveStreamConfirmationPopup() {
        shadowLayout.setVisibility(View.VISIBLE);
        enableLiveStreamPopup.findViewById(R.id.iv_cancel_live_streaming_dialogue).setClickable(false);
        enableLiveStreamPopup.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp)
                .duration(300)
                .playOn(enableLiveStreamPopup);
        getEnableLiveStreamingStatus();
    }

    /**
     * One full turn about the view's own centre (0.5, 0.5 of its size) every 2000 ms, linear and
     * repeating forever, which is 180 degrees per second.
     */
    private void initializeRotationAnimation() {
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Does nothing unless the popup is showing. The slide-out takes 300 ms, and the popup is set
     * GONE only at 600 ms, so the animation finishes first.
     */
    final void hideEnableLiveStreamConfirmationPopup() {
        if (enableLiveStreamPopup != null && enableLiveStreamPopup.getVisibility() == View.VISIBLE) {
            shadowLayout.setVisibility(View.GONE);
            YoYo.with(Techniques.SlideOutDown)
                    .duration(300)
                    .playOn(enableLiveStreamPopup);
            mHandler.postDelayed(new CreateEventFragment$9(this), 600);
        }
    }

    /**
     * If the host's streaming controller has a live thread, it is interrupted and destroyed before
     * going live. Control then passes to the host through onButtonPressed with a fixed event name.
     */
    final void checkAndGoLive() {
        if (newBroadCastPage.mController != null) {
            if (newBroadCastPage.mController.isThreadWorking() != null) {
                if (newBroadCastPage.mController.isThreadWorking().isAlive()) {
                    AppLibrary.log_d(TAG, "Killing StreamingActionController Thread before going live!");
                    newBroadCastPage.mController.isThreadWorking().interrupt();
                    newBroadCastPage.mController.destroyThread();
                }
            }
        }
        onButtonPressed("Check This Out!");
    }

    /**
     * Asks the server whether live streaming is enabled or disabled for the user
     */
    final void getEnableLiveStreamingStatus() {
        AppLibrary.log_i("I/Splash", "getEnableLiveStreamingStatus called");
        // The reply goes to CreateEventFragment$10, which repeats this request 500 ms after the
        // request fails.
        RequestManager.makeGetRequest(getActivity(), RequestManager.ENABLE_LIVE_STREAMING_REQUEST, RequestManager.ENABLE_LIVE_STREAMING_STATUS, null, enableLiveStreamingStatusCallback);
    }

    /**
     * Asks whether the pre-event exists. The callback polls again on "pending" or on a failed
     * request, and shows the go-live button on "finished".
     */
    public void checkPreEventCreatedStatus() {
        RequestManager.makeGetRequest(getActivity(), RequestManager.CHECK_PRE_EVENT_CREATION_REQUEST, RequestManager.CHECK_PRE_EVENT_CREATION_RESPONSE, null, preEventCreationCallback);
    }

    /**
     * Fills the post-broadcast popup from the host's current event: its name, picture, counts and
     * buttons. It resets saveRecording, so each new popup can be saved once. It must run before
     * updateRecordedPopup, which uses processingBeans and watchNowButton set here.
     */
    private void initializeRecordedPopupViews() {
        TextView tv = (TextView) recordedContainerView.findViewById(R.id.tv_processing);
        saveRecording = false;
        // Animated dots follow the processing label until updateRecordedPopup stops them.
        processingBeans = net.frakbot.jumpingbeans.JumpingBeans.with(tv)
                .appendJumpingDots()
                .build();
        ((TextView) recordedContainerView.findViewById(R.id.tv_popup_event_name)).setText(newBroadCastPage.getEventName());
        closeButton = (RelativeLayout) recordedContainerView.findViewById(R.id.rl_dialogue_close);
        closeButton.setOnClickListener(popupCloseClick);
        ImageView userPictureImageView = (ImageView) recordedContainerView.findViewById(R.id.iv_popup_user_profile_pic);
        // This URL is built even when the thumbnail is null. It is only loaded on branches that
        // first check that the thumbnail is non-empty.
        String eventImageUrl = "http://images.example/" + NewBroadCastPage.eventThumbnailUrl;
        // Choosing the picture: a stored profile picture URL is used unless it contains both
        // substrings checked below. In that case, as when no URL is stored, the event thumbnail is
        // used, or no_profile_pic if there is no thumbnail. Every branch applies the same white
        // rounded transformation.
        if (AppLibrary.checkStringObject(prefs.getString("user_profile_pic_url", null)) != null) {
            if (prefs.getString("user_profile_pic_url", null).contains("/-XdUIqdMkCWA/") &&
                    prefs.getString("user_profile_pic_url", null).contains("google")) {
                if (NewBroadCastPage.eventThumbnailUrl != null && !NewBroadCastPage.eventThumbnailUrl.equals("")) {
                    Picasso.with(getActivity())
                            .load(eventImageUrl)
                            .transform(new ColoredRoundedTransformation("white", 8, true))
                            .fit()
                            .centerCrop()
                            .into(userPictureImageView);
                } else {
                    Picasso.with(getActivity())
                            .load(R.drawable.no_profile_pic)
                            .transform(new ColoredRoundedTransformation("white", 8, true))
                            .fit()
                            .centerCrop()
                            .into(userPictureImageView);
                }
            } else {
                Picasso.with(getActivity())
                        .load(prefs.getString("user_profile_pic_url", null))
                        .transform(new ColoredRoundedTransformation("white", 8, true))
                        .fit()
                        .centerCrop()
                        .into(userPictureImageView);
            }
        } else {
            if (NewBroadCastPage.eventThumbnailUrl != null &&
                    !NewBroadCastPage.eventThumbnailUrl.equals("")) {
                Picasso.with(getActivity())
                        .load(eventImageUrl)
                        .transform(new ColoredRoundedTransformation("white", 8, true))
                        .fit()
                        .centerCrop()
                        .into(userPictureImageView);
            } else {
                Picasso.with(getActivity())
                        .load(R.drawable.no_profile_pic)
                        .transform(new ColoredRoundedTransformation("white", 8, true))
                        .fit()
                        .centerCrop()
                        .into(userPictureImageView);
            }
        }
        // Counts the host's feed rows by type: "2" counts as a comment and "0" as another action,
        // while "1", "3" and any other type are skipped. Example: types 2, 0, 2, 3 give
        // commentCount 2 and otherCount 1. The viewer and follower counts come from the host's
        // interactionCount and likeCount.
        int commentCount = 0;
        int otherCount = 0;
        for (int i = 0; i < newBroadCastPage.rowItems.size(); i++) {
            if (!newBroadCastPage.rowItems.get(i).getFeedType().equals("1")) {
                if (newBroadCastPage.rowItems.get(i).getFeedType().equals("2")) {
                    commentCount++;
                } else if (!newBroadCastPage.rowItems.get(i).getFeedType().equals("3")) {
                    if (newBroadCastPage.rowItems.get(i).getFeedType().equals("0")) {
                        otherCount++;
                    }
                }
            }
        }
        ((TextView) recordedContainerView.findViewById(R.id.tv_viewer_count)).
                setText(AppLibrary.getStringCount(newBroadCastPage.interactionCount));
        ((TextView) recordedContainerView.findViewById(R.id.tv_comment_count)).setText(AppLibrary.getStringCount(commentCount));
        ((TextView) recordedContainerView.findViewById(R.id.tv_follower_count)).setText(AppLibrary.getStringCount(newBroadCastPage.likeCount));
        ((TextView) recordedContainerView.findViewById(R.id.tv_other_actions_count)).setText(AppLibrary.getStringCount(otherCount));

        saveVideoButton = (LinearLayout) recordedContainerView.findViewById(R.id.ll_save_video);

        // An upload-later recording is marked as saved at once, handed to the host's upload
        // service, and its save button gets no listener; otherwise the save button is wired.
        // Clearing the static flag stops the next popup from doing this again.
        if (mIsRecordingWithUploadLater) {
            saveRecording = true;
            ((TextView) recordedContainerView.findViewById(R.id.tv_save_to_gallery)).setText("SAVED");
            newBroadCastPage.startUploadServiceForCurrentEventAndRecording();
            mIsRecordingWithUploadLater = false;
        } else {
            saveVideoButton.setOnClickListener(saveVideoClick);
        }
        // watchNowButton is found here but gets its listener only in updateRecordedPopup.
        watchNowButton = (LinearLayout) recordedContainerView.findViewById(R.id.ll_watch_now);
        shareContentLayout = (LinearLayout) recordedContainerView.findViewById(R.id.ll_share_layout_post_broadcast);
        recordedContainerView.findViewById(R.id.transparent_view).setOnClickListener(new CreateEventFragment$13(this));
        recordedContainerView.findViewById(R.id.rl_recorded_popup_content).setOnClickListener(new CreateEventFragment$14(this));
        // Each share icon passes either an app package name or "email" to the host's
        // actionShareEvent.
        recordedContainerView.findViewById(R.id.iv_fb_broadcast_share).setOnClickListener(new CreateEventFragment$15(this));
        recordedContainerView.findViewById(R.id.iv_twitter_broadcast_share).setOnClickListener(new CreateEventFragment$16(this));
        recordedContainerView.findViewById(R.id.iv_whatsapp_broadcast_share).setOnClickListener(new CreateEventFragment$17(this));
        recordedContainerView.findViewById(R.id.iv_mail_broadcast_share).setOnClickListener(new CreateEventFragment$18(this));
    }

    /**
     * Plays share_enter on the share panel. The panel's listener makes it visible when the
     * animation starts.
     */
    private void startShareEnterAnimation() {
        Animation shareEnterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.share_enter);
        shareEnterAnimation.setAnimationListener(new CreateEventFragment$20(this));
        shareContentLayout.startAnimation(shareEnterAnimation);
    }

    /**
     * Plays share_exit on the share panel. The panel's listener sets it GONE when the animation
     * ends.
     */
    public void startShareExitAnimation() {
        Animation shareExitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.share_exit);
        shareExitAnimation.setAnimationListener(new CreateEventFragment$21(this));
        shareContentLayout.startAnimation(shareExitAnimation);
    }

    /**
     * Uses the same rule as onCreateView: the enabled icon needs both the given flag and the
     * host's GPS check.
     */
    public void updateNearbyImage(boolean locationEnabled) {
        if (locationEnabled && newBroadCastPage.isGpsEnabled()) {
            ivNearbyToggle.setImageResource(R.drawable.ic_location_enabled);
        } else {
            ivNearbyToggle.setImageResource(R.drawable.ic_location_disabled);
        }
    }

    /**
     * Creates the host's streaming controller once, only if the host has none. On API 18 and above
     * it uses the KitKat controller with the preview view cast to GLSurfaceView. Below API 18 it
     * uses the legacy controller with the same view as a plain SurfaceView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final PreviewLayout previewLayout = (PreviewLayout) newBroadCastPage.findViewById(R.id.rl_broadcast_preview_layout);
        final TextView encoderTextView = (TextView) newBroadCastPage.findViewById(R.id.tv_encoder_code);
        if (newBroadCastPage.mController == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                preview = (GLSurfaceView) newBroadCastPage.findViewById(R.id.sv_broadcast_preview_surfaceview);
                newBroadCastPage.mController = new StreamingActionControllerKitKat(getActivity(),
                        previewLayout,
                        encoderTextView,
                        preview);
            } else {
                SurfaceView preview = (SurfaceView) newBroadCastPage.findViewById(R.id.sv_broadcast_preview_surfaceview);
                newBroadCastPage.mController = new StreamingActionControllerLegacy(getActivity(),
                        previewLayout,
                        encoderTextView,
                        preview);
            }
        }
    }

    /**
     * Restarts the live list from scratch. It clears cardItems, shows the full loader unless a
     * pull-to-refresh spinner is already running, and requests a nearby or random first page. The
     * adapter is replaced each time and bound to the same cardItems list that setCardItem appends
     * to.
     */
    final void setUpEventListLive() {
        iv_go_live.setClickable(true);
        // The coordinates are read now, so a location that arrives later takes effect only on the
        // next load.
        double latitude = newBroadCastPage.getLatitude();
        double longitude = newBroadCastPage.getLongitude();
        cardItems.clear();
        if (!swipeContainerLive.isRefreshing()) {
            rlListviewLoader.setVisibility(View.VISIBLE);
        }
        eventAdapter = new EventListBaseAdapter(getActivity(), cardItems);
        if (newBroadCastPage.getLocationTogglePressed()) {
            getMobileDashboardEventsNearBy("near","1",latitude, longitude);
        } else {
            getMobileDashboardEvents("random", "1");
        }
        // On API 18 only, a footer is added before setAdapter and removed after it, so the
        // ListView wraps the adapter in a HeaderViewListAdapter. setCardItem unwraps that adapter
        // on the same API.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lvEventListLive.addFooterView(footerView);
        }

        lvEventListLive.setAdapter(eventAdapter);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lvEventListLive.removeFooterView(footerView);
        }
    }

    /**
     * Mirror of setUpEventListLive for cardItemsPopular and event_status "2", with the same API 18
     * footer handling.
     */
    public void setUpEventListPopular() {
        iv_go_live.setClickable(true);
        double latitude = newBroadCastPage.getLatitude();
        double longitude = newBroadCastPage.getLongitude();
        cardItemsPopular.clear();
        if (!swipeContainerPopular.isRefreshing()) {
            rlListviewLoader.setVisibility(View.VISIBLE);
        }
        eventAdapterPopular = new EventListBaseAdapter(getActivity(), cardItemsPopular);
        if (newBroadCastPage.getLocationTogglePressed()) {
            getMobileDashboardEventsNearBy("near","2",latitude, longitude);
        } else {
            getMobileDashboardEvents("random", "2");
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lvEventListPopular.addFooterView(footerView);
        }
        lvEventListPopular.setAdapter(eventAdapterPopular);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lvEventListPopular.removeFooterView(footerView);
        }
    }

    /**
     * Clears the host's broadcast-stopped flag and connects the Google client on every start, so
     * that GPLogout can sign out; onStop disconnects it.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        NewBroadCastPage.isBroadcastStopped = false;
    }

    /**
     * Disconnects the client only if it is connected; onStart connects it again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Does nothing if no host listener is attached. Otherwise it sends an af_initiated_checkout
     * event and passes the host a new SocialFragment with the given name as its event_name
     * argument.
     */
    public void onButtonPressed(String broadcast_name) {
        if (mListener != null) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_success", "false");
            AppsFlyerLib.trackEvent(getActivity(), "af_initiated_checkout", eventValue);
            Bundle args = new Bundle();
            args.putString("event_name", broadcast_name);
            SocialFragment fragment = new SocialFragment();
            fragment.setArguments(args);
            mListener.onFragmentInteraction(fragment);
        }
    }

    /**
     * Keeps the host as the interaction listener. A host that doesn't implement it fails here with
     * a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (CreateEventFragment$OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clears mListener so that no call reaches a detached host. It also uses reflection to set the
     * support Fragment's private mChildFragmentManager to null. A missing field or denied access
     * is only printed.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        try {
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isDestroyed, which stops the delayed status retries the next time they run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * ****************
     * Google+ Integration methods
     * **
     */

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Reconnects straight away, whatever the cause.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Runs on each resume. It closes the confirmation popup and shows the go-live or pre-live
     * button based on the stored flag. In nearby mode it restarts location and reloads the
     * selected tab if GPS is enabled, or asks the host to check GPS if not. When the host reports
     * a created event, it logs completion and starts polling pre-event creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideEnableLiveStreamConfirmationPopup();
        if (preferences.getBoolean("enabled_live_stream",false)) {
            hideGoLiveImages();
            iv_go_live.setVisibility(View.VISIBLE);
        } else {
            hideGoLiveImages();
            iv_pre_live.setVisibility(View.VISIBLE);
        }
        if (newBroadCastPage.getLocationTogglePressed()) {
            if (newBroadCastPage.isGpsEnabled()) {
                newBroadCastPage.setLocationTogglePressed(true);
                newBroadCastPage.startLocationUpdates();
                swipeToRefreshMethod();
            } else {
                newBroadCastPage.checkGpsEnabled();
            }
        }

        /**Called on create event complete**/
        if (newBroadCastPage.getEventCreatedStatus()) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_success", "true");
            AppsFlyerLib.trackEvent(getActivity(), "af_complete_registration", eventValue);
        // The loader stands in for both buttons until the poll reports "finished".
        updateLiveProgressAsset();
        checkPreEventCreatedStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public void setTextOfLocationTextView(String locationText) {
        tv_event_location.setText(locationText);
    }

    /**
     * Swaps the location icon for the progress wheel, and stopShowingLoader reverses it. INVISIBLE
     * keeps the icon's space in the layout.
     */
    public void startShowingLoader() {
        progressWheel.setVisibility(View.VISIBLE);
        iv_location.setVisibility(View.INVISIBLE);
    }

    public void stopShowingLoader() {
        progressWheel.setVisibility(View.GONE);
        iv_location.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates menu_dashboard with the host activity's menu inflater rather than the one passed
     * in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_dashboard, menu);
    }

    /**
     * The logout item signs out of Google, clears app_settings and restarts at NewIntroLogin,
     * without the Facebook, Twitter and cookie steps that logout() takes. It returns true for
     * every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_logout:
                GPLogout();
                prefs.edit().clear().commit();
                startActivity(new Intent(getActivity(), NewIntroLogin.class));
                getActivity().finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Full sign-out used by the settings spinner. It clears the Google account, the app_settings
     * preferences, the Facebook and Twitter sessions and all WebView cookies, then starts
     * NewIntroLogin and finishes the host.
     */
    final void logout() {

        GPLogout();
        prefs.edit().clear().commit();
        LoginManager.getInstance().logOut();
        com.twitter.sdk.android.Twitter.getSessionManager().clearActiveSession();
        com.twitter.sdk.android.Twitter.logOut();
        // CookieSyncManager is created before CookieManager is used, as older platform versions
        // require.
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
        startActivity(new Intent(getActivity(), NewIntroLogin.class));
        getActivity().finish();
    }

    /**
     * Acts only when mGoogleApiClient.isConnected() holds; otherwise it just logs.
     */
    public void GPLogout() {
        if (mGoogleApiClient.isConnected()) {
            AppLibrary.log_i(TAG, "Logging out...");
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        } else {
            AppLibrary.log_i(TAG, "mGoogleApiClient is not connected");
        }
    }

    /**
     * Shows a dark holo alert asking the user to enable location, with an Ok button that only
     * dismisses it.
     */
    private void showGetLocationDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Set Location");
        builder.setMessage("Please tap to enable location before going Live.");
        builder.setPositiveButton("Ok", new CreateEventFragment$27(this));
        builder.show();
    }

    /**
     * ** getMobileDashBoardEvents API integration
     */

    final void getMobileDashboardEvents(String eType, String eventStatus) {
        // Posts a page request for the given eType and event_status. If a tab's separator is
        // visible and that tab has cards, the id of its last card is added as lastId; the popular
        // tab is checked first. Example: the live tab with 10 cards sends the tenth card's id, and
        // an empty list sends no lastId.
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("eType", eType));
        params.add(new BasicNameValuePair("event_status", eventStatus));
        if (popularSeparator.getVisibility() == View.VISIBLE && cardItemsPopular.size() > 0) {
            params.add(new BasicNameValuePair("lastId", cardItemsPopular.get(cardItemsPopular.size() - 1).getId()));
        } else if (nearbySeparator.getVisibility() == View.VISIBLE && cardItems.size() > 0) {
            params.add(new BasicNameValuePair("lastId", cardItems.get(cardItems.size() - 1).getId()));
        }
        AppLibrary.log_d(TAG, "DASHBOARD REQUEST - " + params.toString());
        RequestManager.makePostRequest(getActivity(), RequestManager.MOBILE_DASHBOARD_EVENTS_REQUEST, RequestManager.MOBILE_DASHBOARD_EVENTS_RESPONSE, null, params, mobileDashboardEventsCallBack);
    }

    /*
     * getMobileDashboardEvents for Nearby Location
     */
    final void getMobileDashboardEventsNearBy(String eType, String eventStatus, double latitude, double longitude) {
        // Builds the same request as getMobileDashboardEvents plus latitude, longitude and the
        // current nearbyDistance. The doubles become strings by concatenation, so 12.5 is sent as
        // "12.5".
        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("eType", eType));
        params.add(new BasicNameValuePair("event_status", eventStatus));
        params.add(new BasicNameValuePair("latitude", latitude + ""));
        params.add(new BasicNameValuePair("longitude", longitude + ""));
        params.add(new BasicNameValuePair("distance", nearbyDistance));
        if (popularSeparator.getVisibility() == View.VISIBLE && cardItemsPopular.size() > 0) {
            params.add(new BasicNameValuePair("lastId", cardItemsPopular.get(cardItemsPopular.size() - 1).getId()));
        } else if (nearbySeparator.getVisibility() == View.VISIBLE && cardItems.size() > 0) {
            params.add(new BasicNameValuePair("lastId", cardItems.get(cardItems.size() - 1).getId()));
        }
        RequestManager.makePostRequest(getActivity(), RequestManager.MOBILE_DASHBOARD_EVENTS_REQUEST, RequestManager.MOBILE_DASHBOARD_EVENTS_RESPONSE, null, params, mobileDashboardEventsCallBack);
    }

    /**
     * Turns one event into a card and files it by status: status 1 goes to the live list, any
     * other status to popular, and the matching adapter is notified. Events whose user object's
     * _id equals the stored user_login_id are skipped. A null event is ignored. The first
     * session's stream is read, so an event needs at least one session. If userId does not parse
     * as JSON, the card is dropped and the error printed.
     */
    final void setCardItem(EventDetails eventDetails) {
        if (eventDetails != null) {
            CardItem cardItem = new CardItem(eventDetails.getViewsCount() + "",
                    AppLibrary.TitleCase(eventDetails.getName()),
                    AppLibrary.TitleCase(eventDetails.getFullName()),
                    eventDetails.getLocation(),
                    "0 miles",
                    eventDetails.getEventStatus(),
                    eventDetails.getProfilePicUrl(),
                    eventDetails.getImageUrl(),
                    eventDetails.getSessions().get(0).getStream(),
                    eventDetails.getUserId(),
                    eventDetails.getId());
            ;
            try {
                JSONObject object = new JSONObject(eventDetails.getUserId());
                if (!object.getString("_id").equals(preferences.getString("user_login_id", null))) {
                    if (eventDetails.getEventStatus() != 1) {
                        cardItemsPopular.add(cardItem);

                        // On API 18 the list holds a HeaderViewListAdapter, so the real adapter is
                        // unwrapped before it is notified.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            eventAdapterPopular = (EventListBaseAdapter) ((HeaderViewListAdapter) lvEventListPopular.getAdapter()).getWrappedAdapter();
                        }
                        eventAdapterPopular.notifyDataSetChanged();
                    } else if (eventDetails.getEventStatus() == 1) {
                        cardItems.add(cardItem);

                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            eventAdapter = (EventListBaseAdapter) ((HeaderViewListAdapter) lvEventListLive.getAdapter()).getWrappedAdapter();
                        }
                        eventAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the selected tab from its first page. Whenever the popular separator is not visible,
     * it reloads the live list.
     */
    final void swipeToRefreshMethod() {
        if (popularSeparator.getVisibility() == View.VISIBLE) {
            setUpEventListPopular();
        } else {
            setUpEventListLive();
        }
    }


    /**
     * Closes the post-broadcast popup. If isDelete is true, a recording path exists and the
     * recording was not saved, the file is deleted first. It then marks the popup "Gone", stops
     * the dots and slides it out over 300 ms. When the slide ends, the watch-now icon is hidden.
     */
    public void setPopupVisibilityGone(boolean isDelete) {

        if (!StreamingActionControllerKitKat.getLastRecordedFilepath().equals("") & isDelete && !saveRecording) {
            (new File(StreamingActionControllerKitKat.getLastRecordedFilepath())).delete();
        }
        isComingFromBroadcast = false;
        recordedContainerView.setTag("Gone");
        if (processingBeans != null) {
            processingBeans.stopJumping();
        }
        YoYo.with(Techniques.SlideOutDown)
                .duration(300)
                .playOn(recordedContainerView);
        recordedContainerView.findViewById(R.id.transparent_view).setVisibility(View.GONE);
        new Handler().postDelayed(new CreateEventFragment$29(this), 300);
    }

    /**
     * Adds the last recording to the device's video collection, titled with the event's name, as
     * video/mp4, dated now in whole seconds (for example, 5999 ms gives 5). Below API 29 the entry
     * points at the existing file; from API 29 the file's bytes are copied into the new entry.
     * Nothing happens without a host, and any failure is only printed.
     */
    void addRecordingToMediaLibrary() {
        try {
            if (null != newBroadCastPage) {
                ContentValues values = new ContentValues(4);
                long current = System.currentTimeMillis();
                values.put(MediaStore.Video.Media.TITLE, newBroadCastPage.getEventName());
                values.put(MediaStore.Video.Media.DATE_ADDED, (int) (current / 1000));
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // From API 29 the store owns the file: the recording is copied into the entry
                if (Build.VERSION.SDK_INT < 29)
                values.put(MediaStore.Video.Media.DATA, StreamingActionControllerKitKat.getLastRecordedFilepath());
                else values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/StreamApp");
                Uri videoEntry = newBroadCastPage.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (Build.VERSION.SDK_INT >= 29) {
                    java.io.OutputStream out = newBroadCastPage.getContentResolver().openOutputStream(videoEntry);
                    java.nio.file.Files.copy(new File(StreamingActionControllerKitKat.getLastRecordedFilepath()).toPath(), out);
                    out.close();
                }
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoEntry));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
