/*
 * Exercises RequestManager's static GET and POST helpers against ApiServer on a free local port,
 * whose address goes into the privono.local property that RequestManager.hostUrl uses to rewrite
 * URLs. Each call passes a request id, a response id that picks how the reply is parsed,
 * parameters and a Callback. The get and post helpers then pump the main looper until
 * RequestManager has asked the callback isDestroyed, and ok or failed checks the status and value
 * handed to onBindParams. The tests cover parsed replies, failure and offline paths, open file
 * handles in the image disk cache, and the URL rewriting rules.
 */
package com.privono.android.apihandling;

import static com.privono.android.apihandling.RequestManager.CHAT_MESSAGE_RESPONSE;
import static com.privono.android.apihandling.RequestManager.CREATE_EVENT_DETAILS;
import static com.privono.android.apihandling.RequestManager.CREATE_QUICK_EVENT_REQUEST;
import static com.privono.android.apihandling.RequestManager.EVENT_DETAILS;
import static com.privono.android.apihandling.RequestManager.EVENT_INFO_REQUEST;
import static com.privono.android.apihandling.RequestManager.GET_ALL_EVENTS;
import static com.privono.android.apihandling.RequestManager.GET_ALL_EVENTS_REQUEST;
import static com.privono.android.apihandling.RequestManager.SEND_CHAT_MESSAGE_REQUEST;
import static com.privono.android.apihandling.RequestManager.USER_SIGNUP_DETAILS;
import static com.privono.android.apihandling.RequestManager.USER_SIGN_UP_REQUEST;
import static com.privono.android.apihandling.RequestManager.YOUTUBE_CHAT_DATA_REPONSE;
import static com.privono.android.apihandling.RequestManager.YOUTUBE_CHAT_DATA_REQUEST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.privono.android.data.ChatDetails;
import com.privono.android.data.EventDetails;
import com.privono.stubs.ApiServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    /**
     * Taken from ApiServer.start(0); hostUrl sends chat URLs to port + 1 and rtmp URLs to port +
     * 2.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        port = ApiServer.start(0);
        // hostUrl reads this property; stopServer clears it again.
        System.setProperty("privono.local", "127.0.0.1:" + port);
    }

    @After
    public void stopServer() {
        ApiServer.stop();
        System.clearProperty("privono.local");
    }

    @Test
    public void requestsReachTheServerAndComeBackParsed() throws Exception {
        // Null values (no regId, no channel) are left out of the form, as the callers send them.
        JSONObject login = (JSONObject) ok(post(USER_SIGN_UP_REQUEST, USER_SIGNUP_DETAILS, null, "code", "c1", "regId", null));
        // Stores the new user's id where RequestManager reads the login, so later requests act as
        // that user.
        RequestManager.prefs.edit().putString("user_login_id", login.getJSONObject("user").getString("_id")).commit();
        // format goes in the URL parameters and the rest in the form; the null channel is dropped.
        EventDetails created = (EventDetails) ok(post(CREATE_QUICK_EVENT_REQUEST, CREATE_EVENT_DETAILS, pairs("format", "360p"),
                "name", "Walk", "channel", null, "description", "d"));
        String stream = created.getPresentStreamId();
        assertEquals("360p", created.getSessions().get(0).getFormat());

        // With no parameters this returns the event just created, parsed to EventDetails.
        EventDetails event = (EventDetails) ok(get(EVENT_INFO_REQUEST, EVENT_DETAILS));
        assertEquals(created.getId(), event.getId());
        assertEquals("Walk", event.getName());
        // The event list parses to a List holding exactly that one event.
        assertEquals(1, ((List<?>) ok(get(GET_ALL_EVENTS_REQUEST, GET_ALL_EVENTS))).size());

        // The chat reply parses to the plain string "saved".
        assertEquals("saved", ok(post(SEND_CHAT_MESSAGE_REQUEST, CHAT_MESSAGE_RESPONSE, null, "streamId", stream, "message", "hi")));
        ChatDetails chat = ((List<ChatDetails>) ok(get(YOUTUBE_CHAT_DATA_REQUEST, YOUTUBE_CHAT_DATA_REPONSE, "streamId", stream))).get(0);
        assertEquals("hi", chat.getMessage());
        // The sender's name comes back as the login's fullName.
        assertEquals(login.getJSONObject("user").getString("fullName"), chat.getUsername());

        // FETCH_FILE serves as both request and response id; the body of the rewritten URL is
        // saved as a file directly in the app's cache directory.
        File playlist = (File) ok(get(RequestManager.FETCH_FILE, RequestManager.FETCH_FILE,
                "url", "http://www.stream-host.example/hls/" + stream + ".m3u8"));
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), playlist.getParentFile());
        assertTrue(new String(Files.readAllBytes(playlist.toPath())).startsWith("#EXTM3U"));
    }

    @Test
    public void failuresReachTheCallbackAsFalseAndNothingOnceDestroyed() throws Exception {
        Callback destroyed = new Callback();
        destroyed.destroyed = true;
        // The callback reports itself destroyed: await still returns once isDestroyed is asked,
        // and onBindParams is never called, so ok stays null.
        RequestManager.makeGetRequest(RuntimeEnvironment.getApplication(), GET_ALL_EVENTS_REQUEST, GET_ALL_EVENTS, null, destroyed);
        await(destroyed);
        assertNull(destroyed.ok);

        // The server's error shape where an event is expected, and an HTTP error (no such playlist).
        failed(get(EVENT_INFO_REQUEST, EVENT_DETAILS));
        failed(get(RequestManager.FETCH_FILE, RequestManager.FETCH_FILE, "url", "http://www.stream-host.example/hls/none.m3u8"));
        // With the server down, the connection error reaches the callback as false with a null
        // value.
        ApiServer.stop();
        failed(get(GET_ALL_EVENTS_REQUEST, GET_ALL_EVENTS));
        // Offline: no request goes out, and the callback hears of it all the same.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        failed(get(GET_ALL_EVENTS_REQUEST, GET_ALL_EVENTS));
        // The POST path behaves the same way offline.
        failed(post(SEND_CHAT_MESSAGE_REQUEST, CHAT_MESSAGE_RESPONSE, null, "message", "hi"));
    }

    @Test
    public void imagesFromTheDiskCacheLeaveNoFileOpen() throws Exception {
        // The cached file name for "img.example/a.png" has its slash turned into an underscore.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.example_a.png");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        // Counts this process's open descriptors through /proc/self/fd.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) {
            ImageLoader.getBitmapFromDisk("img.example/a.png", RuntimeEnvironment.getApplication());
        }
        // 40 reads must add fewer than 20 descriptors: a leak of one per read (40) fails, while a
        // few unrelated ones pass.
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }

    @Test
    public void hostUrlMovesEachKindOfUrl() {
        String local = "127.0.0.1:" + port;
        // https becomes http, the original host becomes the first path segment on the local
        // address, and the query is kept.
        assertEquals("http://" + local + "/www.api-host.example/mobileLogin?a=1",
                RequestManager.hostUrl("https://www.api-host.example/mobileLogin?a=1"));
        // An explicit port such as 7000 is dropped.
        assertEquals("http://" + local + "/www.stream-host.example/fetchStreams?videoId=v",
                RequestManager.hostUrl("http://www.stream-host.example:7000/fetchStreams?videoId=v"));
        // A bare host gets a trailing slash.
        assertEquals("http://" + local + "/img.example/", RequestManager.hostUrl("https://img.example"));
        assertEquals("http://127.0.0.1:" + (port + 1) + "/socket.io", RequestManager.hostUrl("https://chat.example/socket.io"));
        // rtmp keeps its scheme, goes to port + 2 and keeps only the path.
        assertEquals("rtmp://127.0.0.1:" + (port + 2) + "/live/k", RequestManager.hostUrl("rtmp://www.stream-host.example:1935/live/k"));
        // A URL already on the local address is left as it is.
        assertEquals("http://" + local + "/x", RequestManager.hostUrl("http://" + local + "/x"));
        System.clearProperty("privono.local");
        // Without the property, URLs are returned unchanged.
        assertEquals("https://chat.example/", RequestManager.hostUrl("https://chat.example/"));
    }

    /**
     * ok is a Boolean so that null can mean onBindParams never ran; asked records that
     * RequestManager checked isDestroyed, which await waits for.
     */
    static class Callback implements RequestManager.OnRequestFinishCallback {
        Boolean ok;
        Object value;
        boolean destroyed, asked;

        @Override
        public void onBindParams(boolean responseStatus, Object responseObj) {
            ok = responseStatus;
            value = responseObj;
        }

        @Override
        public boolean isDestroyed() {
            asked = true;
            return destroyed;
        }
    }

    static List<NameValuePair> pairs(String... kv) {
        // Pairs are taken two at a time: an odd count throws, null values are kept for
        // RequestManager to drop, and no arguments give an empty list.
        List<NameValuePair> list = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            list.add(new BasicNameValuePair(kv[i], kv[i + 1]));
        }
        return list;
    }

    static Callback get(int req, int resp, String... params) throws InterruptedException {
        Callback callback = new Callback();
        RequestManager.makeGetRequest(RuntimeEnvironment.getApplication(), req, resp, pairs(params), callback);
        return await(callback);
    }

    static Callback post(int req, int resp, List<NameValuePair> urlParams, String... form) throws InterruptedException {
        Callback callback = new Callback();
        RequestManager.makePostRequest(RuntimeEnvironment.getApplication(), req, resp, urlParams, pairs(form), callback);
        return await(callback);
    }

    /** Runs the main looper until the task has delivered its result. */
    static Callback await(Callback callback) throws InterruptedException {
        // At most 500 rounds of idling the main looper plus a 10 ms sleep, so at least 5 s, before
        // failing with "no answer".
        for (int i = 0; i < 500 && !callback.asked; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", callback.asked);
        return callback;
    }

    /**
     * Success means status true; the parsed value is returned.
     */
    static Object ok(Callback callback) {
        assertEquals(Boolean.TRUE, callback.ok);
        return callback.value;
    }

    /**
     * Failure means status false and no value.
     */
    static void failed(Callback callback) {
        assertEquals(Boolean.FALSE, callback.ok);
        assertNull(callback.value);
    }
}
