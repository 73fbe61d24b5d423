/*
 * Central HTTP plumbing for the app's API. A numeric request code (3xxx) chooses the endpoint
 * through getUrlFromType, and a numeric response code (5xxx) chooses how NewParseResponse shapes
 * the JSON reply. makeGetRequest and makePostRequest check connectivity first, then hand
 * GetRequestTask or PostRequestTask to one shared, bounded thread pool; the result or failure
 * reaches an OnRequestFinishCallback. initialize sets up the shared state: the "app_settings"
 * preferences, the version code and the OkHttpClient. The client's interceptor rewrites every URL
 * through hostUrl, so the privono.local system property can redirect traffic to local servers.
 */
package com.privono.android.apihandling;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.Connectivity;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private static final int mMaxPoolSize = 20;
    private static final int mCorePoolSize = 3;
    private static final String TAG = "RequestManager";
    /**
     * Response codes select a branch in NewParseResponse; a code without a case there makes the
     * caller receive the raw JSONObject.
     */
    public static final int USER_PHONE_VERIFIED_DETAILS = 5000;
    public static final int USER_SIGNUP_DETAILS = 5001;
    public static final int EVENT_DETAILS = 5002;
    public static final int STREAM_STATUS = 5003;
    public static final int BROADCAST_STATUS = 5004;
    public static final int BIND_STREAM_QUALITY = 5005;
    public static final int TRANSITION_TO_TEST = 5006;
    public static final int TRANSITION_TO_LIVE = 5007;
    public static final int TRANSITION_STOP_BROADCAST = 5008;
    public static final int GET_ALL_EVENTS = 5009;
    public static final int ENABLE_LIVE_STREAMING_STATUS = 5010;
    public static final int CREATE_EVENT_DETAILS = 5011;
    public static final int CHAT_MESSAGE_RESPONSE = 5012;
    public static final int FACEBOOK_POST_RESPONSE = 5013;
    public static final int ADD_REGID_RESPONSE = 5014;
    public static final int REMOVE_REGID_RESPONSE = 5015;
    public static final int LIVESTARTING_STOP_RESPONSE = 5016;
    public static final int STREAM_AUTOINCREMENT_RESPONSE = 5017;
    public static final int STREAM_VIDEO_ID_RESPONSE = 5018;
    public static final int STREAM_VIDEO_DATA_REPONSE = 5019;
    public static final int YOUTUBE_CHAT_DATA_REPONSE = 5020;
    public static final int MOBILE_DASHBOARD_EVENTS_RESPONSE = 5021;
    public static final int FOLLOW_USER_RESPONSE = 5022;
    public static final int LIKE_VIDEO_RESPONSE = 5023;
    public static final int UNFOLLOW_USER_RESPONSE = 5024;
    public static final int UNLIKE_VIDEO_RESPONSE = 5025;
    public static final int THUMBNAIL_UPLOAD_RESPONSE = 5026;
    public static final int USER_UPDATE_CONTACT_RESPONSE = 5027;
    public static final int EDIT_EVENT_RESPONSE = 5028;
    public static final int SHARE_VIDEO_RESPONSE = 5029;
    public static final int USER_FOLLWER_RESPONSE = 5030;
    public static final int TOP_STREAMERS_RESPONSE = 5031;
    public static final int AUTO_FOLLOW_RESPONSE = 5032;
    public static final int USER_PROFILE_PICTURE_UPDATE_RESPONSE = 5033;
    public static final int CONTACT_AVAILABILITY_RESPONSE = 5034;
    public static final int GET_STREAMERS_RESPONSE = 5035;
    public static final int GET_STREAMERS_DETAILS_RESPONSE = 5036;
    public static final int GET_USER_STREAMS_RESPONSE = 5037;
    public static final int GET_USER_FOLLOWER_RESPONSE = 5038;
    public static final int GET_USER_FOLLOWING_RESPONSE = 5039;
    public static final int GET_USER_ACCESS_TOKEN_RESPONSE = 5040;
    public static final int UPLOAD_VIDEO_START_RESPONSE = 5041;
    public static final int UPLOAD_VIDEO_FINISH_RESPONSE = 5042;
    public static final int USER_PHONE_VERIFY_UPDATE_RESPONSE = 5043;
    public static final int CHECK_PRE_EVENT_CREATION_RESPONSE = 5044;
    public static final int USER_PHONE_EXPECTED_RESPONSE = 5045;
    public static final int REMOVE_RTMP_SUBSCRIBER_RESPONSE = 5046;
    public static final int GET_VIDEO_STREAM_RESPONSE = 5047;
    public static final int REMOVE_STREAM_RESPONSE = 5048;
    public static final int TOGGLE_NOTIFICATION_RESPONSE = 5049;
    /**
     * Request codes select the endpoint in getUrlFromType. Most are their response code minus
     * 2000, but not all: TOGGLE_NOTIFICATION_REQUEST is 3050, and FETCH_FILE (3049) has no case
     * there, so it gets the bare root URL.
     */
    public static final int USER_SIGN_UP_REQUEST = 3001;
    public static final int EVENT_INFO_REQUEST = 3002;
    public static final int STREAM_STATUS_REQUEST = 3003;
    public static final int BROADCAST_STATUS_REQUEST = 3004;
    public static final int BIND_STREAM_QUALITY_REQUEST = 3005;
    public static final int TRANSITION_TO_TEST_REQUEST = 3006;
    public static final int TRANSITION_TO_LIVE_REQUEST = 3007;
    public static final int TRANSITION_STOP_BROADCAST_REQUEST = 3008;
    public static final int GET_ALL_EVENTS_REQUEST = 3009;
    public static final int ENABLE_LIVE_STREAMING_REQUEST = 3010;
    public static final int CREATE_QUICK_EVENT_REQUEST = 3011;
    public static final int USER_VERIFY_PHONE_REQUEST = 3000;
    public static final int SEND_CHAT_MESSAGE_REQUEST = 3012;
    public static final int FACEBOOK_POST_REQUEST = 3013;
    public static final int ADD_REGID_REQUEST = 3014;
    public static final int REMOVE_REGID_REQUEST = 3015;
    public static final int LIVESTARTING_STOP_REQUEST = 3016;
    public static final int STREAM_AUTOINCREMENT_REQUEST = 3017;
    public static final int STREAM_VIDEO_ID_REQUEST = 3018;
    public static final int STREAM_VIDEO_DATA_REQUEST = 3019;
    public static final int YOUTUBE_CHAT_DATA_REQUEST = 3020;
    public static final int MOBILE_DASHBOARD_EVENTS_REQUEST = 3021;
    public static final int FOLLOW_USER_REQUEST = 3022;
    public static final int LIKE_VIDEO_REQUEST = 3023;
    public static final int UNFOLLOW_USER_REQUEST = 3024;
    public static final int UNLIKE_VIDEO_REQUEST = 3025;
    public static final int THUMBNAIL_UPLOAD_REQUEST = 3026;
    public static final int USER_UPDATE_CONTACT_REQUEST = 3027;
    public static final int EDIT_EVENT_REQUEST = 3028;
    public static final int SHARE_VIDEO_REQUEST = 3029;
    public static final int USER_FOLLOWER_REQUEST = 3030;
    public static final int TOP_STREAMERS_REQUEST = 3031;
    public static final int AUTO_FOLLOW_REQUEST = 3032;
    public static final int USER_PROFILE_PICTURE_UPDATE_REQUEST = 3033;
    public static final int CONTACT_AVAILABILITY_REQUEST = 3034;
    public static final int GET_STREAMERS_REQUEST = 3035;
    public static final int GET_STREAMERS_DETAILS_REQUEST = 3036;
    public static final int GET_USER_STREAMS_REQUEST = 3037;
    public static final int GET_USER_FOLLOWER_REQUEST = 3038;
    public static final int GET_USER_FOLLOWING_REQUEST = 3039;
    public static final int GET_USER_ACCESS_TOKEN_REQUEST = 3040;
    public static final int UPLOAD_VIDEO_START_REQUEST = 3041;
    public static final int UPLOAD_VIDEO_FINISH_REQUEST = 3042;
    public static final int USER_PHONE_VERIFY_UPDATE = 3043;
    public static final int CHECK_PRE_EVENT_CREATION_REQUEST = 3044;
    public static final int USER_PHONE_EXPECTED_REQUEST = 3045;
    public static final int REMOVE_RTMP_SUBSCRIBER_REQUEST = 3046;
    public static final int GET_VIDEO_STREAM_REQUEST = 3047;
    public static final int REMOVE_STREAM_REQUEST = 3048;
    public static final int TOGGLE_NOTIFICATION_REQUEST = 3050;
    public static final int FETCH_FILE = 3049;
    /**
     * Stays "0" until initialize reads the package versionCode, and also stays unchanged if that
     * lookup fails.
     */
    public static String APP_VERSION_CODE = "0";
    /**
     * Null until initialize opens the private "app_settings" file.
     */
    static SharedPreferences prefs;
    /**
     * Null until initialize runs; getClient hands out this same instance.
     */
    static OkHttpClient client;
    /**
     * ImageDownloadTask appends an image key to this prefix and passes the result through hostUrl
     * before opening it.
     */
    public static final String S3_IMAGE_BUCKET_PATH_PREFIX = "https://s3-ap-southeast-1.amazonaws.com/app-images/";
    private static final BlockingQueue<Runnable> sPoolWorkQueueApi =
            new LinkedBlockingQueue<Runnable>(1);
    /**
     * Creates plain threads with default "Thread-N" names; nothing is set beyond the Runnable.
     */
    private static ThreadFactory sThreadFactoryApi = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    };
    /**
     * With 3 core threads, a one-slot queue and a maximum of 20, tasks arriving while all threads
     * are busy go as follows: tasks 1 to 3 start core threads, task 4 waits in the queue, tasks 5
     * to 21 start extra threads, and task 22 is dropped by DiscardPolicy. A dropped task raises no
     * error and never reaches its callback. Extra threads end after 1 second idle.
     */
    private static final Executor THREAD_POOL_EXECUTOR_API
            = new ThreadPoolExecutor(mCorePoolSize, mMaxPoolSize, 1, TimeUnit.SECONDS,
            sPoolWorkQueueApi, sThreadFactoryApi,new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Receives the outcome of a request; isDestroyed lets the sender skip delivery to a screen
     * that has gone away.
     */
    public interface OnRequestFinishCallback {
        /**
         * On failure the offline path passes (false, null); on success the object's type follows
         * the NewParseResponse branch for the response code.
         */
        void onBindParams(boolean responseStatus, Object responseObj);
        /**
         * Checked right before delivery; true suppresses the onBindParams call.
         */
        boolean isDestroyed();
    }

    /**
     * The raw response body, for callbacks that parse the JSON themselves.
     */
    public static class CallbackObject {
        private final String rawData;

        public CallbackObject(String rawData) {
            this.rawData = rawData;
        }

        public String getRawData() {
            return rawData;
        }
    }

    /**
     * Until this runs, prefs and client are null and getClient returns null. Calling it again
     * replaces the client with a new one carrying its own interceptor.
     */
    public static void initialize(Context context) {
        prefs = context.getSharedPreferences(
                "app_settings", Context.MODE_PRIVATE);
        try {
            // versionCode is the integer build number of the installed package, stored as its
            // decimal string.
            APP_VERSION_CODE = Integer.toString(context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        client = new OkHttpClient();
        // Every request goes through hostUrl, so the privono.local setting reaches all calls.
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The request is rebuilt around the rewritten URL. A URL already on the local host
                // comes back unchanged, so rewriting is idempotent.
                return chain.proceed(request.newBuilder().url(hostUrl(request.urlString())).build());
            }
        });

    }

    /**
     * The client of initialize, for other HTTP users (Picasso) that must follow the same setting.
     */
    public static OkHttpClient getClient() {
        // Returns null if initialize has not run yet.
        return client;
    }

    /**
     * The one place that reads the system property privono.local ("HOST:PORT" of the local
     * servers). Unset: the URL is returned unchanged. Set: rtmp URLs go to PORT+2, the chat hosts
     * to PORT+1, and every other http(s) URL to http://HOST:PORT/<original host>/<path>. A URL
     * already on HOST stays as it is.
     */
    public static String hostUrl(String url) {
        // The property is read on every call, so changing it at runtime affects the next request.
        String local = System.getProperty("privono.local");
        // start is the index of "://"; a null URL, or one with no scheme separator, comes back
        // unchanged.
        int start = url == null ? -1 : url.indexOf("://");
        if (local == null || local.isEmpty() || start < 0) {
            return url;
        }
        // The value is split at its last colon, so it must contain one followed by a number;
        // "devbox:8080" gives localHost "devbox" and port 8080. Without a colon, substring(0, -1)
        // throws StringIndexOutOfBoundsException; a non-numeric port throws NumberFormatException.
        String localHost = local.substring(0, local.lastIndexOf(':'));
        int port = Integer.parseInt(local.substring(local.lastIndexOf(':') + 1));
        String scheme = url.substring(0, start).toLowerCase();
        // Scans from just after "://" to the first '/', '?' or '#', or to the end; that span is
        // the authority.
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        // Any trailing ":port" is stripped, so "api.example:443" compares as "api.example".
        String host = url.substring(start + 3, end).replaceAll(":\\d*$", "");
        // The path always starts with '/': a remainder of "?q=1" becomes "/?q=1", and an empty
        // remainder becomes "/".
        String path = end < url.length() && url.charAt(end) == '/' ? url.substring(end) : "/" + url.substring(end);
        // This comparison ignores case, but the chat-host comparison below is case-sensitive.
        if (host.equalsIgnoreCase(localHost)) {
            return url;
        } else if (scheme.equals("rtmp")) {
            return "rtmp://" + localHost + ":" + (port + 2) + path;
        } else if (!scheme.equals("http") && !scheme.equals("https")) {
            // Schemes other than rtmp, http and https, such as file or ws, are left unchanged.
            return url;
        } else if (host.equals("chat.example") || host.equals("www.streaming.example")) {
            return "http://" + localHost + ":" + (port + 1) + path;
        }
        return "http://" + local + "/" + host + path;
    }

    /**
     * Checks connectivity up to five times, back to back on the caller's thread with no delay; if
     * every check fails the callback gets (false, null) as from a failed request. A null urlParams
     * becomes an empty list so the task never sees null. The task goes to the shared executor and can be dropped
     * when that executor is saturated.
     */
    public static void makeGetRequest(Context context, int RequestMethod, int ResponseMethod, List<NameValuePair> urlParams, OnRequestFinishCallback callback){

        // The counter passes 4 only after five failed checks in a row; any successful check ends
        // the loop and the request goes ahead.
        int i = 0;
        while(!Connectivity.isConnected(context)) {
            i++;
            if (i>4){
                offline(callback);
                return;
            }
        }
        if (urlParams == null) {
            urlParams = new ArrayList<NameValuePair>();
        }
        // Returns at once; the callback fires later, or never if the executor discards the task.
        new GetRequestTask(RequestMethod, ResponseMethod, urlParams, callback, context).executeOnExecutor(THREAD_POOL_EXECUTOR_API);
    }

    /** An offline request's failure, given to the callback on the UI thread as GetRequestTask gives it. */
    private static void offline(final OnRequestFinishCallback callback) {
        // Posting to the main looper means the callback runs after the make*Request call has
        // returned, never inside it, on the same thread as a real response.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // A null callback is tolerated here; a destroyed one receives nothing.
                if (callback != null && !callback.isDestroyed()) {
                    callback.onBindParams(false, null);
                }
            }
        });
    }

    /**
     * Follows the GET path, with the same five connectivity checks, the same offline failure, the
     * same null-to-empty handling and the same shared executor. It also carries a second list,
     * postObjects, and does not pass the Context to the task.
     */
    public static void makePostRequest(Context context, int RequestMethod, int ResponseMethod, List<NameValuePair> urlParams, List<NameValuePair> postObjects, OnRequestFinishCallback callback){

        int i = 0;
        while(!Connectivity.isConnected(context)) {
            i++;
            if (i>4){
                offline(callback);
                return;
            }
        }
        if (urlParams == null) {
            urlParams = new ArrayList<NameValuePair>();
        }

        // A null body list becomes an empty one, just as urlParams does.
        if (postObjects == null) {
            postObjects = new ArrayList<NameValuePair>();
        }
        new PostRequestTask(RequestMethod, ResponseMethod,urlParams, postObjects, callback).executeOnExecutor(THREAD_POOL_EXECUTOR_API);
    }

    /**
     * Shapes a parsed reply by response code. Several codes return the "value" field as a String;
     * some parse an event or a list through Parser; BIND_STREAM_QUALITY yields a Boolean;
     * USER_PHONE_VERIFIED_DETAILS yields the whole JSON as text. A missing key or a wrong type
     * throws JSONException to the caller.
     */
    static Object NewParseResponse(JSONObject json, int ResponseMethod) throws JSONException {
        Object Result;
        switch (ResponseMethod){
            case USER_PHONE_VERIFIED_DETAILS:
                Result = json.toString();
                break;
            case EVENT_DETAILS:
                // EVENT_DETAILS reads the event under "event", while CREATE_EVENT_DETAILS below
                // reads it under "value" with the same parser.
                Result = Parser.parseEvent(json.getJSONObject("event"));
                break;
            case BIND_STREAM_QUALITY:
                // True only when "value" is "done" in any letter case, so "DONE" also counts; any
                // other string gives false.
                Result = json.getString("value").equalsIgnoreCase("done");
                break;
            case GET_ALL_EVENTS:
                // GET_ALL_EVENTS expects the array under "event", whereas
                // MOBILE_DASHBOARD_EVENTS_RESPONSE expects it under "value".
                Result= Parser.parseEvents(json.getJSONArray("event"));
                break;
            case CREATE_EVENT_DETAILS:
                Result= Parser.parseEvent(json.getJSONObject("value"));
                break;
            case CHAT_MESSAGE_RESPONSE:
                Result= json.getString("value");
                break;
            case FACEBOOK_POST_RESPONSE:
                Result= json.getString("value");
                break;
            case ADD_REGID_RESPONSE:
                Result= json.getString("value");
                break;
            case REMOVE_REGID_RESPONSE:
                Result= json.getString("value");
                break;
            case LIVESTARTING_STOP_RESPONSE:
                Result= json.getString("value");
                break;
            case STREAM_AUTOINCREMENT_RESPONSE:
                Result= json.getString("value");
                break;
            case YOUTUBE_CHAT_DATA_REPONSE:
                Result = Parser.parseChats(json.getJSONArray("value"));
                break;
            case MOBILE_DASHBOARD_EVENTS_RESPONSE:
                Result= Parser.parseEvents(json.getJSONArray("value"));
                break;
            case GET_USER_ACCESS_TOKEN_RESPONSE:
                Result= json.getString("value");
                break;
            default:
                // Any code not listed, for example FOLLOW_USER_RESPONSE, hands back the JSONObject
                // itself, so those callers must cast to JSONObject and read the fields themselves.
                Result = json;
        }
        return Result;


    }


    static String getUrlFromType(int requestMethod) {
        String urlString = "https://www.api-host.example/";
        StringBuilder stringBuilder;
        switch (requestMethod) {
            case USER_VERIFY_PHONE_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("updatePhoneVerified");
                urlString=stringBuilder.toString();
                break;
            case USER_SIGN_UP_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("mobileLogin");
                urlString = stringBuilder.toString();
                break;
            case EVENT_INFO_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("api/v1/event_info");
                urlString = stringBuilder.toString();
                break;
            case STREAM_STATUS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("api/v1/stream/check");
                urlString = stringBuilder.toString();
                break;
            case BROADCAST_STATUS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("api/v1/broadcast/check");
                urlString = stringBuilder.toString();
                break;
            case BIND_STREAM_QUALITY_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("changeBind");
                urlString = stringBuilder.toString();
                break;
            case TRANSITION_TO_TEST_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("startTesting");
                urlString = stringBuilder.toString();
                break;
            case TRANSITION_TO_LIVE_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("startBroadcast");
                urlString = stringBuilder.toString();
                break;
            case TRANSITION_STOP_BROADCAST_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("stopBroadcast");
                urlString = stringBuilder.toString();
                break;
            case GET_ALL_EVENTS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("api/v1/event");
                urlString = stringBuilder.toString();
                break;
            case ENABLE_LIVE_STREAMING_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("checkLiveStreamEnabled");
                urlString = stringBuilder.toString();
                break;
            case CREATE_QUICK_EVENT_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("createQuickEvent");
                urlString = stringBuilder.toString();
                break;
            case SEND_CHAT_MESSAGE_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("mobileChat");
                urlString = stringBuilder.toString();
                break;
            case FACEBOOK_POST_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("facebookShare");
                urlString = stringBuilder.toString();
                break;
            case ADD_REGID_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("addRegIds");
                urlString = stringBuilder.toString();
                break;
            case REMOVE_REGID_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("removeRegId");
                urlString = stringBuilder.toString();
                break;
            case LIVESTARTING_STOP_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("stopLiveStarting");
                urlString = stringBuilder.toString();
                break;
            case STREAM_AUTOINCREMENT_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("streamAutoIncrement");
                urlString = stringBuilder.toString();
                break;
            case STREAM_VIDEO_ID_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("getStreamVideoId");
                urlString = stringBuilder.toString();
                break;
            case STREAM_VIDEO_DATA_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("getStreamVideoData");
                urlString = stringBuilder.toString();
                break;
            case YOUTUBE_CHAT_DATA_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("getStreamChat");
                urlString = stringBuilder.toString();
                break;
            case MOBILE_DASHBOARD_EVENTS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("getMobileDashboardEvents");
                urlString = stringBuilder.toString();
                break;
            case FOLLOW_USER_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("followUsers");
                urlString = stringBuilder.toString();
                break;
            case LIKE_VIDEO_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("likeVideo");
                urlString = stringBuilder.toString();
                break;
            case UNFOLLOW_USER_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("unFollowUsers");
                urlString = stringBuilder.toString();
                break;
            case UNLIKE_VIDEO_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("unLikeVideo");
                urlString = stringBuilder.toString();
                break;
            case THUMBNAIL_UPLOAD_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("updateAudioOnlyImage");
                urlString = stringBuilder.toString();
                break;
            case USER_UPDATE_CONTACT_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("updateUserContacts");
                urlString = stringBuilder.toString();
                break;
            case EDIT_EVENT_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("updateMobileEventDetails");
                urlString = stringBuilder.toString();
                break;
            case SHARE_VIDEO_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("incrementShareCount");
                urlString = stringBuilder.toString();
                break;
            // This code and GET_USER_FOLLOWER_REQUEST both map to the same followerDetails
            // endpoint.
            case USER_FOLLOWER_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("followerDetails");
                urlString = stringBuilder.toString();
                break;
            case TOP_STREAMERS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("topStreamers");
                urlString = stringBuilder.toString();
                break;
            case AUTO_FOLLOW_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("autoFollow");
                urlString = stringBuilder.toString();
                break;
            case USER_PROFILE_PICTURE_UPDATE_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("updateUser");
                urlString = stringBuilder.toString();
                break;
            case CONTACT_AVAILABILITY_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("validatePhoneNumber");
                urlString = stringBuilder.toString();
                break;
            case GET_STREAMERS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("topUsersToFollow");
                urlString = stringBuilder.toString();
                break;
            case GET_STREAMERS_DETAILS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("userSocialCounts");
                urlString = stringBuilder.toString();
                break;
            case GET_USER_STREAMS_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("getUserEvents");
                urlString = stringBuilder.toString();
                break;
            case GET_USER_FOLLOWER_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("followerDetails");
                urlString = stringBuilder.toString();
                break;
            case GET_USER_FOLLOWING_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("followedDetails");
                urlString = stringBuilder.toString();
                break;
            case GET_USER_ACCESS_TOKEN_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("getUserToken");
                urlString = stringBuilder.toString();
                break;
            case UPLOAD_VIDEO_START_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("uploadVideoStartRequest");
                urlString = stringBuilder.toString();
                break;
            case UPLOAD_VIDEO_FINISH_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("uploadVideoFinishRequest");
                urlString = stringBuilder.toString();
                break;
            case USER_PHONE_VERIFY_UPDATE:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("validateAndUpdateVerifiedPhone");
                urlString = stringBuilder.toString();
                break;
            case CHECK_PRE_EVENT_CREATION_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("checkPreEventCreationFinished");
                urlString = stringBuilder.toString();
                break;
            case USER_PHONE_EXPECTED_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("updateExpectedContacts");
                urlString = stringBuilder.toString();
                break;
            case REMOVE_RTMP_SUBSCRIBER_REQUEST:
                // These two codes target the streaming server over plain http. They use
                // NewBroadCastPage.rtmpIP when it is set and a fixed default host otherwise;
                // rtmpIP is read at call time, not cached.
                urlString = (NewBroadCastPage.rtmpIP != null) ? "http://" + NewBroadCastPage.rtmpIP + "/control/drop/publisher" :
                        "http://www.stream-host.example/control/drop/publisher";
                break;
            case GET_VIDEO_STREAM_REQUEST:
                // Port 7000 is appended after rtmpIP, so rtmpIP must be a bare host for this URL
                // to be valid; the trailing "?" is still added below.
                urlString = (NewBroadCastPage.rtmpIP != null) ? "http://" + NewBroadCastPage.rtmpIP + ":7000/fetchStreams" :
                        "http://www.stream-host.example:7000/fetchStreams";
                break;
            case REMOVE_STREAM_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("deleteMobileStream");
                urlString = stringBuilder.toString();
                break;
            case TOGGLE_NOTIFICATION_REQUEST:
                stringBuilder = new StringBuilder("https://www.api-host.example/");
                stringBuilder.append("toggleNotification");
                urlString = stringBuilder.toString();
                break;
            default:
                break;
        }
        // Every branch, the fallback included, ends with "?", even the two streaming-server URLs.
        return urlString + "?";
    }

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private RequestManager() {
    }
/**
 * Reads the whole body, logs it at debug level and parses it as one JSON object. An empty stream
 * gives "", and both that and a top-level array make the JSONObject constructor throw
 * JSONException.
 */
static JSONObject convertJSONObject(InputStream in) throws JSONException {
    String json = convertInputStreamToString(in);
    AppLibrary.log_d(TAG, "response: " + json);
    return new JSONObject(json);
}

private static String convertInputStreamToString(InputStream stream) {
    // The "\A" delimiter matches only the start of input, so the first token is the entire stream.
    // The platform default charset is used, and neither the Scanner nor the stream is closed, so
    // the caller still owns the stream.
    java.util.Scanner s = new Scanner(stream).useDelimiter("\\A");
    // hasNext is false for an empty stream, which yields "" instead of a NoSuchElementException.
    return s.hasNext() ? s.next() : "";
}
}
