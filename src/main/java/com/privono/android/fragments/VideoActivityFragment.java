/*
 * Runs the chat and interaction panel beside a video player. It opens a socket.io connection and
 * listens for viewer events such as joins, likes, follows, shares, messages, watch counts and
 * broadcast completion, turning each into a chat row, a counter update or a floating
 * profile-picture particle. Socket callbacks hand their UI work to the static handler, which
 * initializeViews creates on the main thread. Most state is static (socket, socketObject,
 * rowItems, adapter, prefs, context, et_chat), so the static methods act on whichever instance
 * last ran initializeViews. The expected order is the constructor (creates the socket),
 * onCreateView (views, prefs, adapter), onActivityCreated (setSocket registers listeners and
 * connects), then viewerInitSocket, which supplies the identity object sent as "viewerInit" once
 * connected.
 */
package com.privono.android.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.privono.android.ExoPlayer.PlayerActivity;
import com.privono.android.R;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.adapters.LetterTileProvider;
import com.privono.android.adapters.YoutubeChatBaseAdapter;
import com.privono.android.adapters.YoutubeRowItem;
import com.privono.android.apihandling.Parser;
import com.privono.android.data.ChatDetails;
import com.privono.android.data.JoinedUser;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivityFragment extends Fragment implements View.OnClickListener {

    private static final boolean VERBOSE = false;
    private static final String TAG = "VideoActivityFragment";
    View rootView;
    private Display display;
    private int height, width;
    /**
     * Emptied on each onCreateView. The rows the chat list actually shows live in rowItems.
     */
    public static ArrayList<ChatDetails> feedsList = new ArrayList<>();
    public static ArrayList<JoinedUser> joinedUserList = new ArrayList<>();
    /**
     * Set true by the EVENT_CONNECT listener and false on disconnect and in onCreateView.
     * viewerInitSocket and the three-second retry in setSocket both read it.
     */
    public static boolean isSocketConnected = false;
    static Socket socket;
    /**
     * Round badge bitmaps from createLikeBitmap, keyed by user id. The map is recreated empty in
     * initializeViews. A key being present skips a fresh picture load and is required before
     * LikeParticleEmitter can animate that user.
     */
    public static HashMap<String, Bitmap> viewersProfileImages;
    public ImageView iv_chat_profile;
    /**
     * Kept in a field because Picasso holds targets weakly, so a target kept only in a local could
     * be collected before its load completes. Each loadViewerImage call replaces it.
     */
    Target target;
    public static List<YoutubeRowItem> rowItems;
    static Handler handler;
    /**
     * Becomes true once viewerInitSocket has emitted "viewerInit" on a live connection. The
     * EVENT_CONNECT listener emits only while it is false and never sets it, so each reconnect
     * re-sends the init until viewerInitSocket runs while connected.
     */
    static boolean isEmitted = false;
    private LinearLayout iv_clear_chat, iv_share;
    LetterTileProvider tileProvider;
    int tileSize;
    Resources res;
    private static Context context;
    static YoutubeChatBaseAdapter adapter;
    ListView lvYoutubeChat;
    private ImageView iv_copy_link;
    LinearLayout ll_share, tv_share_followers;
    RelativeLayout rl_share;
    private RelativeLayout rl_share_overlay;
    static EditText et_chat;
    static SharedPreferences prefs;
    Handler mHandler = new Handler();
    YoutubePlayerActivity activity;
    private LinearLayout iv_send;
    private LinearLayout YoutubeChatBottomBackground;
    /**
     * Identity payload stored by viewerInitSocket and reused as the body of the viewerInit,
     * videoLiked and shared emits. viewerChat writes its message fields into this same object, so
     * those keys are also present in any later emit.
     */
    static JSONObject socketObject = null;

    /**
     * Running counts used by addFeedToAdapter when consecutive events of the same type merge into
     * one row. All four reset to zero whenever a new row is appended.
     */
    private int mLiked = 0, mFollowed = 0, mshared = 0, mjoined = 0;

    /**
     * If the user's badge is already cached, the particle fires at once. Otherwise the method
     * scans joinedUserList for the id and loads that entry's picture with showParticle true, so
     * the particle fires once the bitmap arrives. An id with no matching entry does nothing, and
     * each duplicate entry starts its own load.
     */
    public void fetchJoinedUser(String userId) {
        if (viewersProfileImages.containsKey(userId)) {
            LikeParticleEmitter(userId);
        } else {
            for (int i = 0; i < joinedUserList.size(); i++) {
                if (joinedUserList.get(i).getId() != null && !joinedUserList.get(i).getId().equals("")) {
                    if (joinedUserList.get(i).getId().equals(userId)) {
                        loadViewerImage(joinedUserList.get(i).getId(), joinedUserList.get(i).getPictureUrl(), true, joinedUserList.get(i).getFullName());
                    }
                }
            }
        }
    }

    /**
     * The socket is built here, before any view exists, so setSocket has an instance to attach
     * listeners to. On URISyntaxException the trace is printed and the static socket keeps
     * whatever value it held before, which is null on first use.
     */
    public VideoActivityFragment() {
        try {
            socket = IO.socket(com.privono.android.apihandling.RequestManager.hostUrl("https://chat.example/"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        target = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The order matters: initializeViews sets prefs, context and rowItems, which
        // setViewerProfileImage and loadViewerImage then use.
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        // Screen size in pixels, captured once. updateChatView later uses it to cap the chat list
        // height.
        display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // The host must be a YoutubePlayerActivity. The cast throws otherwise, and several
        // listeners below repeat it.
        activity = (YoutubePlayerActivity) getActivity();
        res = getResources();
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
        tileProvider = new LetterTileProvider(getActivity());
        if (feedsList != null) {
            feedsList.clear();
        }

        // The flag is cleared before setSocket runs, so the delayed connection check cannot see a
        // stale true from an earlier view.
        isSocketConnected = false;
        initializeViews(rootView);
        setViewerProfileImage();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the handler, prefs, adapter and activity that the socket
        // listeners use already exist when the connection opens.
        setSocket();
    }

    public void updateFragmentViews() {
        exitShareFollowers();
    }

    /**
     * Reports only the dimming overlay, which exitShareFollowers hides immediately, not the
     * sliding panel.
     */
    public boolean getShareLayoutVisibility() {
        return rl_share_overlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Resizes the chat list for one of three layouts. Each row is taken as 50dp with 5dp gaps, so
     * n rows need n*50dp + (n-1)*5dp. At density 2, six rows need 600+50=650px, which in portrait
     * fits under a 1920px screen's cap of 768px. Eight rows need 870px and are capped to 768px.
     * Any other toView value leaves params null, and addRule then throws.
     */
    public void updateChatView(String toView) {
        Resources r = getResources();
        float rowHeightInPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
        float spaceInPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        RelativeLayout.LayoutParams params = null;
        // Cleared so this relayout is not flagged for animation. addFeedToAdapter sets it back to
        // true when a row arrives.
        adapter.animateChatRow = false;

        switch (toView) {
            case "normal":
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lvYoutubeChat.setBackgroundColor(getResources().getColor(R.color.chat_background_wrapper));
                YoutubeChatBottomBackground.getBackground().setAlpha(255);
                adapter.isFullScreen = false;
                break;
            case "portraitFullscreen":
                // Portrait full screen caps the list at two fifths of the height captured in
                // onCreateView. Shorter chats get exactly their computed height.
                if (((adapter.getCount() * rowHeightInPixel) + ((adapter.getCount() - 1) * spaceInPixel)) > (height * 2 / 5)) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (height * 2 / 5));
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (((adapter.getCount() * rowHeightInPixel) + ((adapter.getCount() - 1) * spaceInPixel))));
                }
                lvYoutubeChat.setBackground(null);
                YoutubeChatBottomBackground.getBackground().setAlpha(150);
                adapter.isFullScreen = true;
                break;
            case "landscapeFullscreen":
                // Landscape full screen caps the list at half of the width captured in
                // onCreateView.
                if (((adapter.getCount() * rowHeightInPixel) + ((adapter.getCount() - 1) * spaceInPixel)) > (width / 2)) {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (width / 2));
                } else {
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (((adapter.getCount() * rowHeightInPixel) + ((adapter.getCount() - 1) * spaceInPixel))));
                }
                lvYoutubeChat.setBackground(null);
                YoutubeChatBottomBackground.getBackground().setAlpha(150);
                adapter.isFullScreen = true;
                break;
        }

        // Whatever the layout, the list stays anchored above the comment panel.
        params.addRule(RelativeLayout.ABOVE, R.id.comment_panel);
        lvYoutubeChat.setLayoutParams(params);
        adapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
    }

    private void setViewerProfileImage() {
        // Caches the current user's badge without a particle. The user id and name come from this
        // fragment's prefs, while the picture URL is read from YoutubePlayerActivity.prefs.
        loadViewerImage(prefs.getString("user_login_id", null), YoutubePlayerActivity.prefs.getString("user_profile_pic_url", null), false, prefs.getString("user_name", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initializeViews(View view) {
        // Created on the main thread here. Every socket listener posts its UI work to this
        // handler, so they depend on initializeViews having run.
        handler = new Handler();
        YoutubeChatBottomBackground = (LinearLayout) view.findViewById(R.id.YoutubeChatBottomBackground);
        iv_copy_link = (ImageView) view.findViewById(R.id.iv_copy_link);
        iv_copy_link.setOnClickListener(this);
        tv_share_followers = (LinearLayout) view.findViewById(R.id.tv_share_followers);
        tv_share_followers.setOnClickListener(this);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        rl_share_overlay = (RelativeLayout) view.findViewById(R.id.rl_share_overlay);
        // Stored in static fields so static methods such as createLikeBitmap, copyLink and
        // viewerChat can reach them.
        context = getActivity();
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // A fresh map and row list on every view creation. The adapter built below wraps this same
        // rowItems list, so rows appear by adding to rowItems and calling notifyDataSetChanged.
        viewersProfileImages = new HashMap<>();
        rowItems = new ArrayList<>();
        iv_send = (LinearLayout) view.findViewById(R.id.iv_send);
        iv_share = (LinearLayout) view.findViewById(R.id.iv_share);
        iv_clear_chat = (LinearLayout) view.findViewById(R.id.iv_clear_chat);
        iv_chat_profile = (ImageView) view.findViewById(R.id.iv_chat_profile);
        // When the stored picture URL passes checkStringObject, a URL containing both fixed
        // substrings first shows a letter tile. The Picasso load below still runs in either case
        // and replaces whatever is shown once it completes.
        if (AppLibrary.checkStringObject(prefs.getString("user_profile_pic_url", "")) != null) {
            if (prefs.getString("user_profile_pic_url", "").contains("/-XdUIqdMkCWA/") && prefs.getString("user_profile_pic_url", "").contains("google")) {
                final Bitmap bitmap;
                if (!prefs.getString("user_name", "").equals("")) {
                    // The tile is drawn from the user's name, or from the literal "Name" when no
                    // name is stored.
                    bitmap = tileProvider.getLetterTile(prefs.getString("user_name", ""), prefs.getString("user_name", ""), tileSize, tileSize);
                } else {
                    bitmap = tileProvider.getLetterTile("Name", "Name", tileSize, tileSize);
                }
                Drawable bitmapDrawable = new BitmapDrawable(res, bitmap);
                iv_chat_profile.setImageDrawable(bitmapDrawable);
            }
            Picasso.with(getActivity()).load(prefs.getString("user_profile_pic_url", "")).transform(new RoundedTransformation()).into(iv_chat_profile);
        } else {
            // With no usable picture URL, only the letter tile is shown and no network load
            // starts.
            final Bitmap bitmap;
            if (!prefs.getString("user_name", "").equals("")) {
                bitmap = tileProvider.getLetterTile(prefs.getString("user_name", ""), prefs.getString("user_name", ""), tileSize, tileSize);
            } else {
                bitmap = tileProvider.getLetterTile("Name", "Name", tileSize, tileSize);
            }
            Drawable bitmapDrawable = new BitmapDrawable(res, bitmap);
            iv_chat_profile.setImageDrawable(bitmapDrawable);
        }
        et_chat = (EditText) view.findViewById(R.id.et_chat);
        et_chat.setImeOptions(EditorInfo.IME_ACTION_DONE);
        InputFilter[] filters = new InputFilter[1];
        // Chat input is capped at 108 characters.
        filters[0] = new InputFilter.LengthFilter(108);
        et_chat.setFilters(filters);
        et_chat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                AppLibrary.log_i("Key Event", "Value: " + actionId + "--->");
                // Send, Done, Next, Previous and IME_NULL (a hardware Enter key) all submit the
                // message. Returning true consumes the action, so the keyboard does not also act
                // on it.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    AppLibrary.hideKeyboard(getActivity(), et_chat);
                    // A user who is not logged in gets the login dialog. Otherwise viewerChat
                    // emits the message and returns the payload, which is appended with
                    // shouldFormat true because viewerChat sets created_at as epoch seconds.
                    if (prefs.getString("user_login_id", "").equals("")) {
                        ((YoutubePlayerActivity) getActivity()).showLoginConfirmationDialog();
                    } else {
                        addFeedToAdapter(viewerChat(), true);
                    }
                    return true;
                }
                return false;
            }
        });

        try {
            // Swap in the custom cursor drawable through the hidden TextView field
            Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
            // Any failure in this reflective write is swallowed, leaving the platform's default
            // cursor.
            cursorField.setAccessible(true);
            cursorField.set(et_chat, R.drawable.cursor);
        } catch (Exception ignored) {
        }

        lvYoutubeChat = (ListView) view.findViewById(R.id.lv_chat_conversation);
        adapter = new YoutubeChatBaseAdapter(getActivity(), rowItems);
        lvYoutubeChat.setAdapter(adapter);
        lvYoutubeChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on chat rows count as a like only while the player is in full screen.
                if (PlayerActivity.getInstance().isFullScreen) {
                    ((YoutubePlayerActivity) getActivity()).triggerLikeEvent(view);
                }
            }
        });

        view.findViewById(R.id.rl_share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerActivity.getInstance().isFullScreen) {
                    ((YoutubePlayerActivity) getActivity()).triggerLikeEvent(v);
                }
            }
        });
        iv_clear_chat.setOnClickListener(this);
        // Share is refused with a toast for private events. userClear installs an identical
        // listener each time the text field is emptied.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((YoutubePlayerActivity) getActivity()).isPrivate()) {
                    Toast.makeText(getActivity(), "Sorry! This event is private", Toast.LENGTH_SHORT).show();
                } else {
                    enterShareFollowers();
                }
            }
        });
        et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the old text, so a length of 0 means the first character
                // is being entered. For example, typing "a" into an empty field hides share and
                // shows send.
                if (s.length() == 0) {
                    AppLibrary.log_d(TAG, "User Typing");
                    userTyping();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppLibrary.log_d(TAG, "On Text Changed");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field becomes empty, whether by deleting, by clear chat, or by
                // viewerChat's setText(""), the share button comes back.
                if (et_chat.getText().length() == 0) {
                    AppLibrary.log_d(TAG, "User Clear");
                    userClear();
                }
            }
        });
    }

    /**
     * Uses rootView, so it must be called after onCreateView. Each target app is checked by
     * package name before the activity's share intent is used, and a toast is shown when it is
     * missing.
     */
    public void setUpShareLayoutClickListeners() {
        rootView.findViewById(R.id.iv_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppLibrary.isPackageInstalled("com.facebook.katana", getActivity())) {
                    ((YoutubePlayerActivity) getActivity()).shareThroughYoutubeIntent("com.facebook.katana", false);
                } else {
                    Toast.makeText(getActivity(), "Sorry, You don't have the Facebook app installed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.iv_twiiter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppLibrary.isPackageInstalled("com.twitter.android", getActivity())) {
                    ((YoutubePlayerActivity) getActivity()).shareThroughYoutubeIntent("com.twitter.android", false);
                } else {
                    Toast.makeText(getActivity(), "Sorry, You don't have the Twitter app installed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.iv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppLibrary.isPackageInstalled("com.whatsapp", getActivity())) {
                    ((YoutubePlayerActivity) getActivity()).shareThroughYoutubeIntent("com.whatsapp", false);
                } else {
                    Toast.makeText(getActivity(), "Sorry, You don't have Whatsapp installed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.iv_share_copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLibrary.copyLink(getActivity(), ((YoutubePlayerActivity) getActivity()).getVideoShareLink());
            }
        });
    }

    /**
     * Copies every entry of YoutubePlayerActivity.chats into rowItems, appending without clearing.
     * Timestamps go through convertDateToLong, the same path addFeedToAdapter uses when
     * shouldFormat is false. If rowItems is still null, the loop stops at the first item and
     * nothing is added.
     */
    public static void updateFeedList() {
        for (int i = 0; i < YoutubePlayerActivity.chats.size(); i++) {
            YoutubeRowItem item;
            item = new YoutubeRowItem(YoutubePlayerActivity.chats.get(i).getUserId(), YoutubePlayerActivity.chats.get(i).getProfileImage(),
                    AppLibrary.capsFirstLetter(YoutubePlayerActivity.chats.get(i).getUsername()), YoutubePlayerActivity.chats.get(i).getMessage(),
                    AppLibrary.timeAccCurrentTime(AppLibrary.convertDateToLong(YoutubePlayerActivity.chats.get(i).getCreated_time())),
                    YoutubePlayerActivity.chats.get(i).getFeed_type(), YoutubePlayerActivity.chats.get(i).getState(), YoutubePlayerActivity.chats.get(i).isShowBroadcastOver());
            if (rowItems == null) {
                break;
            } else {
                rowItems.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the share button back in place of send. The share listener is re-created with the same
     * private-event check used in initializeViews.
     */
    final void userClear() {
        AppLibrary.makeViewInvisible(iv_send);
        AppLibrary.makeViewVisible(iv_share);
        iv_send.setClickable(false);
        iv_share.setClickable(true);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((YoutubePlayerActivity) getActivity()).isPrivate()) {
                    Toast.makeText(getActivity(), "Sorry! This event is private", Toast.LENGTH_SHORT).show();
                } else {
                    enterShareFollowers();
                }
            }
        });

    }

    /**
     * Swaps share for send and also disables the clear chat button. The send listener repeats the
     * keyboard path: login dialog when logged out, otherwise emit and append.
     */
    final void userTyping() {
        AppLibrary.makeViewInvisible(iv_share);
        AppLibrary.makeViewVisible(iv_send);
        iv_share.setClickable(false);
        iv_clear_chat.setClickable(false);
        iv_send.setClickable(true);
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getString("user_login_id", "").equals("")) {
                    ((YoutubePlayerActivity) getActivity()).showLoginConfirmationDialog();
                } else {
                    addFeedToAdapter(viewerChat(), true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing sets the text to empty, which reaches afterTextChanged and therefore userClear.
        if (v.equals(iv_clear_chat)) {
            AppLibrary.log_d(TAG, "clear chat is clicked");
            et_chat.setText("");
        } else if (v.getId() == R.id.tv_share_followers) {
            // Emits "shared" with the stored identity payload, then hides this button and closes
            // the share panel.
            viewerShareSocket();
            v.setVisibility(View.GONE);
            exitShareFollowers();
            Toast.makeText(getActivity(), "Shared with followers", Toast.LENGTH_SHORT).show();
        } else if (v.equals(iv_copy_link)) {
            Log.d("VideoActivityFragment", "calling copy link");
        }
    }

    /**
     * Tears down any current connection, registers every event listener and connects. on() adds
     * listeners rather than replacing them; onDestroyView's off() is what removes them.
     */
    public void setSocket() {
        isEmitted = false;
        if (socket != null) {
            AppLibrary.log_d(TAG, "Socket instance found,disconnecting the socket connection");
            socket.disconnect();
        }
        // The init payload is sent here when viewerInitSocket ran before the connection opened, or
        // when it has not yet emitted on a live connection.
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket is connected");
                isSocketConnected = true;
                if (!isEmitted) {
                    if (socketObject != null) {
                        socket.emit("viewerInit", socketObject);
                    }
                }
            }
        }).on("viewerInitResponse", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject viewerInitResponseObject = null;
                try {
                    if (args[0] != null) {
                        viewerInitResponseObject = new JSONObject(args[0].toString());
                        AppLibrary.log_d(TAG, "ViewerInitResponseObject -" + viewerInitResponseObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Socket client event initialization response: " + viewerInitResponseObject);
            }
        })
                .on("broadcastComplete", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            if (args[0] != null) {
                                JSONObject broadCastCompleteJSON = new JSONObject(args[0].toString());
                                AppLibrary.log_d(TAG, "BroadCast complete socket event -" + broadCastCompleteJSON.toString());
                                if (!activity.isComingFromBroadcast()) {
                                    onBroadcastComplete(broadCastCompleteJSON);
                                }
                            } else {
                                AppLibrary.log_d(TAG, "BroadCast complete socket event is null");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).on("joined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    try {
                        final JSONObject object = new JSONObject(args[0].toString());
                        // The payload is tagged with message "joined" and feedType "4" so it
                        // follows the same deduplication and row path as other events. Events
                        // lacking either userId or profileImage are dropped.
                        final String userId = object.optString("userId");
                        final String profileImageUrl = object.optString("profileImage");
                        object.put("message", "joined");
                        object.put("feedType", "4");

                        if (!userId.equals("") && !profileImageUrl.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The picture is cached for any non-duplicate join, but a chat
                                    // row is added only when the event's state is "live".
                                    if (!isRepeatedFeed(userId, object.optString("message"))) {
                                        if (!viewersProfileImages.containsKey(userId)) {
                                            loadViewerImage(userId, profileImageUrl, false, object.optString("username"));
                                        } else {
                                            AppLibrary.log_d(TAG, "HashMap already contains the image");
                                        }
                                        if (object.optString("state").equals("live")) {
                                            addFeedToAdapter(object, false);
                                        }
                                    }
                                }
                            });
                        }
                        Log.d(TAG, "Socket client event joined: " + object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLibrary.log_d(TAG, "Socket client event joined returned null");
                }
            }
        }).on("currentlyWatching", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    try {
                        final JSONObject object = new JSONObject(args[0].toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The "length" field is shown in the watch count through
                                // getStringCount. Missing values are skipped by the
                                // checkStringObject test.
                                if (AppLibrary.checkStringObject(object.optString("length")) != null) {
                                    YoutubePlayerActivity.tvYoutubeWatchCount.setText(getStringCount(object.optString("length")));
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Socket client event currently watching returned null");
                }
            }
        }).on("videoLiked", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (args[0] != null) {
                        final JSONObject object = new JSONObject(args[0].toString());
                        final String userId = object.optString("userId");
                        if (!userId.equals("")) {
                            // getBoolean throws JSONException when "firstTime" is absent, and the
                            // catch below then drops the whole event. A first like adds a chat
                            // row; a repeat like only animates and counts.
                            if (object.getBoolean("firstTime")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isRepeatedFeed(userId, object.optString("message"))) {
                                            // Counts and per-user tallies change only when someone
                                            // is logged in and the liker is another user. The chat
                                            // row and the particle still appear for one's own
                                            // likes.
                                            if (prefs.getString("user_login_id", null) != null) {
                                                if (!userId.equals(prefs.getString("user_login_id", ""))) {
                                                    incrementInteractions(userId);
                                                    activity.incrementLikeObject();
                                                    if (activity.getUserLikeMap() != null) {
                                                        if (activity.getUserLikeMap().containsKey(userId)) {
                                                            // Per-user like tally in the activity's map. A
                                                            // user's first counted like stores 1, and the next
                                                            // one stores 2.
                                                            activity.getUserLikeMap().put(userId, activity.getUserLikeMap().get(userId) + 1);
                                                        } else {
                                                            activity.getUserLikeMap().put(userId, 1);
                                                        }
                                                    }
                                                }
                                            }
                                            addFeedToAdapter(object, false);
                                            fetchJoinedUser(userId);
                                        }
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchJoinedUser(userId);
                                        // As for first likes, the current user's own likes are not counted.
                                        if (prefs.getString("user_login_id", null) == null || userId.equals(prefs.getString("user_login_id", ""))) {
                                            return;
                                        }
                                        incrementInteractions(userId);
                                        activity.incrementLikeObject();
                                        if (activity.getUserLikeMap() != null) {
                                            if (activity.getUserLikeMap().containsKey(userId)) {
                                                activity.getUserLikeMap().put(userId, activity.getUserLikeMap().get(userId) + 1);
                                            } else {
                                                activity.getUserLikeMap().put(userId, 1);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        AppLibrary.log_d(TAG, "Socket event liked response is null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("userFollowed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (args[0] != null) {
                        final JSONObject object = new JSONObject(args[0].toString());
                        final String userId = object.optString("userId");
                        if (!userId.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Follows are counted and shown only when they do not repeat
                                    // the last row's user and message.
                                    if (!isRepeatedFeed(userId, object.optString("message"))) {
                                        incrementInteractions(userId);
                                        addFeedToAdapter(object, false);
                                    }
                                }
                            });
                        }
                    } else {
                        Log.d(TAG, "Socket event user followed response is null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("viewerMessage", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    try {
                        final JSONObject object = new JSONObject(args[0].toString());
                        final String userId = object.optString("userId");
                        // Anonymous messages are accepted even with an empty user id. Other
                        // messages need a user id.
                        if (object.optBoolean("anonymous") || !userId.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRepeatedFeed(userId, object.optString("message"))) {
                                        incrementInteractions(userId);
                                        addFeedToAdapter(object, false);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Socket client event chat is null");
                }
            }

        }).on("shared", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                if (args[0] != null) {
                    try {
                        final JSONObject object = new JSONObject(args[0].toString());
                        final String userId = object.optString("userId");
                        // Shares are handled like follows: a user id is required, then
                        // deduplication, count and row.
                        if (!userId.equals("")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isRepeatedFeed(userId, object.optString("message"))) {
                                        incrementInteractions(userId);
                                        addFeedToAdapter(object, false);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "Socket client event shared is null");
                }
            }

        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d(TAG, "Socket client disconnected: " + args.toString());
                isSocketConnected = false;
            }
        });

        AppLibrary.log_d(TAG, "Connecting socket client");
        socket.connect();

        // One check three seconds later. If still unconnected it retries connect, or rebuilds
        // everything when the socket is null. If connected it drops all pending work on mHandler.
        // With a non-null socket the check does not reschedule itself.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSocketConnected) {
                    if (socket == null) {
                        setSocket();
                    } else {
                        socket.connect();
                    }
                } else {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }, 3000);
    }

    /**
     * Formats a watcher count. 1000 or less is printed as is, for example 1000 gives "1000". Up to
     * 99999 it is divided by 1000 with one decimal, so 1500 gives "1.5k". From 100000 it is
     * divided by 100000, so 250000 gives "2.5l". Non-numeric input throws NumberFormatException.
     */
    public String getStringCount(String count) {
        int c = Integer.parseInt(count);
        String watchingCount = "";
        DecimalFormat df = new DecimalFormat("0.0");
        if (c <= 1000) {
            watchingCount = Integer.toString(c);
        } else if (c > 1000 && c < 100000) {
            watchingCount = df.format(c / 1000.0) + "k";
        } else if (c >= 100000) {
            watchingCount = df.format(c / 100000.0) + "l";
        }
        return watchingCount;
    }

    final void onBroadcastComplete(final JSONObject object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // views is parsed only when present. video_length defaults to 0.0. The completion
                // flags are set before getVideoStreamUrl runs, so that call sees the stopped
                // state.
                if (AppLibrary.checkStringObject(object.optString("views")) != null) {
                    YoutubePlayerActivity.viewCount = Integer.parseInt(object.optString("views"));
                }
                YoutubePlayerActivity.video_time = object.optDouble("video_length", 0.0);
                PlayerActivity.getInstance().transition_to_complete = true;
                activity.isStopped = true;
                activity.getVideoStreamUrl();
            }
        });
    }

    /**
     * Only the newest row is compared: the event repeats when both user id and message match it.
     * For example, a last row ("u1", "joined") makes another ("u1", "joined") a repeat, but after
     * any other row it is not. Indexing rowItems by adapter.getCount() relies on the adapter
     * having been built over rowItems.
     */
    final boolean isRepeatedFeed(String userId, String message) {
        boolean isRepeatedFeed = false;
        YoutubeRowItem item = null;
        if (adapter.getCount() > 0) {
            item = rowItems.get(adapter.getCount() - 1);
        }
        if (item != null) {
            if (AppLibrary.checkStringObject(userId) != null && AppLibrary.checkStringObject(message) != null && AppLibrary.checkStringObject(item.getUserId()) != null && AppLibrary.checkStringObject(item.getMessage()) != null) {
                if (item.getUserId().equals(userId)) {
                    if (item.getMessage().equals(message)) {
                        isRepeatedFeed = true;
                    }
                }
            }
        }
        return isRepeatedFeed;
    }

    /**
     * Loads a profile picture asynchronously. On success the badge is cached if absent, then the
     * particle fires when requested. Failures are only logged, leaving no cache entry and no
     * particle. An empty or null URL falls back to a fixed default picture URL.
     */
    final void loadViewerImage(final String userId, final String profileImageUrl, final boolean showParticle, String fullName) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if (userId != null && !userId.equals("")) {
                    if (viewersProfileImages.containsKey(userId)) {
                        if (showParticle) {
                            LikeParticleEmitter(userId);
                        }
                    } else {
                        viewersProfileImages.put(userId, createLikeBitmap(bitmap));
                        if (showParticle) {
                            LikeParticleEmitter(userId);
                        }
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                AppLibrary.log_d(TAG, "Bitmap load failed");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                AppLibrary.log_d(TAG, "Bitmap on PrepareLoad");
            }
        };
        if (profileImageUrl != null && !profileImageUrl.equals("") && target != null) {
            Picasso.with(context).load(profileImageUrl).into(target);
        } else {
            Picasso.with(context).load("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50").into(target);
        }
    }

    /**
     * Caches a letter-tile badge instead of a downloaded picture, with the same
     * cache-then-particle rule as loadViewerImage. Missing ids or names are ignored.
     */
    private void addLetterTileToMap(String userId, String userName, boolean showParticle) {
        if (userId != null && !userId.equals("") && userName != null && !userName.equals("")) {
            Bitmap letterTile = tileProvider.getLetterTile(userName, userName, tileSize, tileSize);
            if (viewersProfileImages.containsKey(userId)) {
                if (showParticle) {
                    LikeParticleEmitter(userId);
                }
            } else {
                viewersProfileImages.put(userId, createLikeBitmap(letterTile));
                if (showParticle) {
                    LikeParticleEmitter(userId);
                }
            }
        }
    }

    /**
     * Appends a row, or merges into the last row when it has the same feedType and that type is
     * neither "0" nor "3". Three joins from A, B, C give one row: A appends, B rewrites it as "B
     * +1", C as "C +2". Anything else appends and resets every counter. A payload without "state"
     * throws at get(), and the catch drops the event.
     */
    final void addFeedToAdapter(JSONObject object, boolean shouldFormat) {
        try {
            if (object != null) {
                boolean isFirstTime = false;
                // Only the first completed feed gets flagged
                if (object.get("state").equals("complete")) {
                    // Parser.isFirstTime is a shared static flag that this consumes, so later
                    // completed feeds are not marked.
                    if (Parser.isFirstTime) {
                        isFirstTime = true;
                        Parser.isFirstTime = false;
                    }
                }

                String userProfileImageUrl = object.optString("profileImage");
                String userName = object.optString("username");
                String message = object.optString("message");
                String time = object.optString("created_at");
                String feedType = object.optString("feedType");
                String state = object.optString("state");
                String userId = object.optString("userId", null);


                YoutubeRowItem item = null;
                // The previous row is found by position; the adapter wraps rowItems, so its count
                // equals the list size.
                if (adapter.getCount() > 0) {
                    item = rowItems.get(adapter.getCount() - 1);
                }
                if (item != null && !feedType.equals("0") && !feedType.equals("3") && item.getFeedType().equals(feedType)) {
                    item.setImageUrl(userProfileImageUrl);
                    item.setName(userName);
                    item.setMessage(message);
                    item.setUserId(userId);
                    if (feedType.equals("1")) {
                        mLiked++;
                        item.setName(userName + " +" + mLiked);
                    } else if (feedType.equals("2")) {
                        mFollowed++;
                        item.setName(userName + " +" + mFollowed);
                    } else if (feedType.equals("3")) {
                        mshared++;
                        item.setName(userName + " +" + mshared);
                    } else if (feedType.equals("4")) {
                        mjoined++;
                        item.setName(userName + " +" + mjoined);
                    }
                } else {
                    mLiked = mFollowed = mshared = mjoined = 0;
                    YoutubeRowItem chatRowItem;
                    // shouldFormat is true only for the local chat payload, whose created_at holds
                    // epoch seconds and goes through Long.parseLong. Server events carry a date
                    // string that goes through convertDateToLong instead.
                    if (shouldFormat) {
                        chatRowItem = new YoutubeRowItem(AppLibrary.checkStringObject(object.optString("userId")), AppLibrary.checkStringObject(userProfileImageUrl), AppLibrary.checkStringObject(userName), AppLibrary.checkStringObject(message), AppLibrary.checkStringObject(AppLibrary.timeAccCurrentTime(Long.parseLong(time))), AppLibrary.checkStringObject(feedType), AppLibrary.checkStringObject(state), isFirstTime);
                    } else {
                        chatRowItem = new YoutubeRowItem(AppLibrary.checkStringObject(object.optString("userId")), AppLibrary.checkStringObject(userProfileImageUrl), AppLibrary.checkStringObject(userName), AppLibrary.checkStringObject(message), AppLibrary.checkStringObject(AppLibrary.timeAccCurrentTime(AppLibrary.convertDateToLong(time))), AppLibrary.checkStringObject(feedType), AppLibrary.checkStringObject(state), isFirstTime);
                    }
                    rowItems.add(chatRowItem);
                }
                // The new or merged row is flagged for animation, redrawn and scrolled into view.
                adapter.animateChatRow = true;
                adapter.notifyDataSetChanged();
                scrollMyListViewToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 108x108 badge. A white disc of radius 50 acts as a mask, and SRC_IN draws the
     * source only inside it, cropping it to a circle. Then a red ring of radius 51, a red dot at
     * (91,91) with radius 16, and the like icon in the box (64,64)-(118,118), which runs past the
     * 108-pixel edge and is cut off. The static context must already be set.
     */
    public static Bitmap createLikeBitmap(Bitmap sourceBitmap) {
        Bitmap dest = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), 108, 108, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap overlayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.social_likes);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(dest.getWidth() / 2, dest.getHeight() / 2, 50, paint);
        Xfermode oldXfermode = paint.getXfermode();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setARGB(255, 255, 0, 0);
        canvas.drawCircle(dest.getWidth() / 2, dest.getHeight() / 2, 51, paint);
        paint.setXfermode(oldXfermode);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((int) (0.85 * dest.getWidth()), (int) (0.85 * dest.getHeight()), (int) (0.15 * dest.getWidth()), paint);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(overlayBitmap, null, new Rect((int) (0.6 * dest.getWidth()), (int) (0.6 * dest.getHeight()), (int) (1.1 * dest.getWidth()), (int) (1.1 * dest.getHeight())), paint);
        return dest;
    }

    // Emits the user's profile bitmap as a particle from the like or share button
    final void LikeParticleEmitter(String userId) {
        // Never animates the current user's own events. The & operators evaluate all four checks,
        // each of which is a plain null test.
        if (!userId.equals(prefs.getString("user_login_id", null))) {
            boolean canEmit = viewersProfileImages.get(userId) != null & getActivity() != null & YoutubePlayerActivity.likeButton != null & iv_share != null;
            if (canEmit) {
                // Outside full screen the particle rises from the like button with a small
                // sideways drift either way. In full screen it rises from the share button, drifts
                // only left, and fades over a longer window. In both cases a single particle lives
                // 1500 ms and grows from 0.2 to full size in its first 800 ms.
                if (PlayerActivity.getInstance() != null && !PlayerActivity.getInstance().isFullScreen) {
                    new com.plattysoft.leonids.ParticleSystem(getActivity(), 1, viewersProfileImages.get(userId), 1500L)
                            .setSpeedByComponentsRange(-0.03f, 0.03f, -0.18f, -0.24f)
                            .setAcceleration(3e-05f, -10)
                            .setInitialRotationRange(-30, 30)
                            .addModifier(new com.plattysoft.leonids.modifiers.AlphaModifier(255, 0, 500L, 1300L))
                            .addModifier(new com.plattysoft.leonids.modifiers.ScaleModifier(0.2f, 1.0f, 0L, 800L))
                            .oneShot(YoutubePlayerActivity.likeButton, 1);
                } else if (PlayerActivity.getInstance() != null) {
                    new com.plattysoft.leonids.ParticleSystem(getActivity(), 1, viewersProfileImages.get(userId), 1500L)
                            .setSpeedByComponentsRange(-0.04f, 0.0f, -0.18f, -0.24f)
                            .setAcceleration(3e-05f, -10)
                            .setInitialRotationRange(-30, 30)
                            .addModifier(new com.plattysoft.leonids.modifiers.AlphaModifier(255, 0, 500L, 2000L))
                            .addModifier(new com.plattysoft.leonids.modifiers.ScaleModifier(0.2f, 1.0f, 0L, 800L))
                            .oneShot(iv_share, 1);
                }
            } else {
                Log.d(TAG, "user bitmap is null for userId : " + userId);
            }
        }
    }

    /**
     * Adds one to the number shown in the activity's interaction counter and flips it in. The
     * label must hold a plain integer, or parseInt throws.
     */
    public static void incrementInteractions(String userId) {
        int interactions = Integer.parseInt(YoutubePlayerActivity.tv_interactions.getText().toString()) + 1;
        YoutubePlayerActivity.tv_interactions.setText("" + interactions);
        YoYo.with(Techniques.FlipInX).duration(250L).interpolate(new AccelerateInterpolator()).playOn(YoutubePlayerActivity.tv_interactions);
        YoutubePlayerActivity.tv_interactions.setText("" + interactions);
    }

    private void scrollMyListViewToBottom() {
        // Posted to the list's queue so the selection runs after the current notifyDataSetChanged
        // pass.
        lvYoutubeChat.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lvYoutubeChat.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Uses the static context, so it works only after initializeViews has run.
     */
    public static void copyLink(String link) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", link);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Link copied!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The pending connection check is dropped, and off() drops every listener registered in
     * setSocket, so a later setSocket starts from a clean set. socketObject is cleared so no emit
     * goes out with a stale stream.
     */
    @Override
    public void onDestroyView() {
        AppLibrary.log_d(TAG, "On fragment destroy, disconnecting socket and removing listeners");
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        socket.disconnect();
        socket.off();
        socketObject = null;
    }

    /**
     * Shows the share panel and a dimming overlay; tapping the overlay closes the panel. The
     * sliding panel becomes visible as its slide-in animation starts.
     */
    public void enterShareFollowers() {
        Log.d("VideoActivityFragment", "Enter share followers");
        rl_share.setVisibility(View.VISIBLE);
        rl_share_overlay.setVisibility(View.VISIBLE);
        rl_share_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitShareFollowers();
            }
        });
        Animation anim;
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_left);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll_share.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                ll_share.setVisibility(View.VISIBLE);
            }
        });

        ll_share.startAnimation(anim);
    }

    public void exitShareFollowers() {
        // Acts only while the panel is showing. The overlay hides at once, and the panel hides
        // only when the slide-out ends.
        if (rl_share.getVisibility() == View.VISIBLE) {
            Log.d("VideoActivityFragment", "Exit share followers");
            rl_share_overlay.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_share.setVisibility(View.GONE);
                    rl_share.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            ll_share.startAnimation(anim);
        }
    }

    /**
     * Needs userId, streamId and state all non-empty; otherwise socketObject is cleared, and like,
     * share and chat emits only log. While connected the init is sent now and marked sent.
     * Otherwise the EVENT_CONNECT listener sends it later.
     */
    public static void viewerInitSocket(JSONObject object) {
        socketObject = object;
        if (socketObject != null && !socketObject.optString("userId").equals("") && !socketObject.optString("streamId").equals("") && !socketObject.optString("state").equals("")) {
            if (isSocketConnected) {
                socket.emit("viewerInit", object);
                isEmitted = true;
            } else {
                isEmitted = false;
            }
            AppLibrary.log_d(TAG, "In Viewer Init ,socket object is -" + socketObject.toString());
        } else {
            AppLibrary.log_d(TAG, "Socket Object is null, does not have one of the value (userId,streamId,state)");
            socketObject = null;
        }
    }

    /**
     * Emits a like with the stored identity payload, or only logs when viewerInitSocket has not
     * stored one.
     */
    public static void viewerLikeSocket() {
        if (socketObject != null) {
            socket.emit("videoLiked", socketObject);
        } else {
            AppLibrary.log_d(TAG, "ViewerLikeSocket,socket object is null");
        }
    }

    public static void viewerShareSocket() {
        if (socketObject != null) {
            socket.emit("shared", socketObject);
        } else {
            AppLibrary.log_d(TAG, "ViewerShareSocket,socket object is null");
        }
    }

    /**
     * Writes the typed text and the sender's details into the shared socketObject itself, emits
     * "saveChat", and returns that same object for addFeedToAdapter. Returns null, and adds
     * nothing, when no identity payload is stored.
     */
    public static JSONObject viewerChat() {
        JSONObject object = null;
        if (socketObject != null) {
            // The interaction counter rises before the emit. Incoming events for one's own message
            // pass through the viewerMessage listener separately.
            incrementInteractions("");
            object = socketObject;
            try {
                object.put("message", et_chat.getText() + "");
                object.put("presenter", "false");
                object.put("username", YoutubePlayerActivity.prefs.getString("user_name", null) + "");
                object.put("profileImage", YoutubePlayerActivity.prefs.getString("user_profile_pic_url", null) + "");
                object.put("feedType", "0");
                // Epoch seconds as a string, matching the shouldFormat true branch of
                // addFeedToAdapter.
                object.put("created_at", Long.toString(new Date().getTime() / 1000));
                socket.emit("saveChat", object);
                // Cleared only after the message was read into the payload. Clearing fires
                // afterTextChanged, which restores the share button.
                et_chat.setText("");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppLibrary.log_d(TAG, "Inside viewer chat,socket object is null");
        }
        return object;
    }

    /**
     * Returns the live list the adapter shows, not a copy.
     */
    public static List<YoutubeRowItem> getRowItemsList() {
        return rowItems;
    }
}
