/*
 * Tests the user profile screen end to end against the stub API server, opening it with the intent
 * that the discover screen's own-profile entry starts. Setup logs in two users through the server,
 * creates one stream for the first and has the second follow the first, then waits until the
 * stream count and list have loaded. The tests drive renaming, following, sharing, deleting,
 * picking and uploading a photo, and row recycling. Each checks both the views and the server's
 * stored state through small helpers. The photo tests write a real JPEG into Robolectric's media
 * store so that the picked URI points to a readable file.
 */
package com.privono.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    private UserProfileActivity upa;

    /** Me (u1) with one stream, followed by u2; opened with the intent FollowStreamersActivity's profile link sends. */
    @Before
    public void openMyProfile() throws Exception {
        Servers.start();
        // Login order matters: the tests expect the first login to get id u1 and the second u2.
        ApiServer.call(null, "mobileLogin", "code", "me");
        ApiServer.call(null, "mobileLogin", "code", "other");
        // This stream is the one that the stream helper and the player check refer to by a fixed
        // id.
        ApiServer.call("u1", "createQuickEvent", "name", "My stream");
        ApiServer.call("u2", "followUsers", "followIds", "u1");
        Context app = RuntimeEnvironment.getApplication();
        // The profile shown belongs to the saved login.
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("user_login_id", "u1").commit();
        Activity follow = Robolectric.buildActivity(FollowStreamersActivity.class).setup().get();
        follow.findViewById(R.id.activity_streamer_single_follow).performClick();
        // Reusing the discover screen's started intent gives the profile the same extras it gets
        // in the app.
        upa = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(follow).getNextStartedActivity()).setup().get();
        // Both the stream count and the list adapter are filled from server responses, so both are
        // waited for.
        assertTrue(Start.waitFor(() -> text(R.id.streamcount).equals("1") && streams().getAdapter() != null, 10000));
    }

    @After
    public void stopServers() {
        Servers.stop();
    }

    @Test
    public void showsTheServersDataRenamesAndPlaysAStream() throws Exception {
        assertEquals("User 1", text(R.id.userprofile_username));
        // One follower, the second user, and no follows yet.
        assertEquals("1", text(R.id.followercount));
        assertEquals("0", text(R.id.followedcount));
        assertEquals(1, streams().getAdapter().getCount());

        upa.findViewById(R.id.edittext_round).performClick();
        EditText name = (EditText) upa.findViewById(R.id.userprofile_username);
        name.setText("Renamed");
        // Done on the keyboard submits the name, and the toast only appears after the server has
        // answered.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(Start.waitFor(() -> "Name Changed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("Renamed", user("u1").getString("fullName"));

        streams().performItemClick(null, 0, 0);
        // Only create is needed for the left menu activity to start the player from the intent it
        // was given.
        Activity single = Robolectric.buildActivity(LeftMenuActivity.class, shadowOf(upa).getNextStartedActivity()).create().get();
        Intent player = shadowOf(single).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s3", player.getStringExtra("event_sid"));
    }

    @Test
    public void followsBackFromTheFollowerRowAndUnfollowsFromThePopup() throws Exception {
        upa.findViewById(R.id.followercountlayout).performClick();
        ListView followers = (ListView) upa.findViewById(R.id.follower_listview);
        assertTrue(Start.waitFor(() -> followers.getAdapter() != null, 10000));
        // The row is taken fresh from the adapter, so the click does not depend on the list having
        // laid out its children.
        followers.getAdapter().getView(0, null, followers).findViewById(R.id.follow_button).performClick();
        assertTrue(Start.waitFor(() -> text(R.id.followedcount).equals("1"), 10000));
        // The server's follows map is keyed first by the follower's id, then by the followed
        // user's id.
        assertTrue(ApiServer.state().getJSONObject("follows").getJSONObject("u1").has("u2"));

        upa.findViewById(R.id.followedcountlayout).performClick();
        ListView following = (ListView) upa.findViewById(R.id.following_listview);
        assertTrue(Start.waitFor(() -> following.getAdapter() != null && following.getAdapter().getCount() == 1, 10000));
        // Tapping a following row opens the profile popup overlay for that user.
        following.getAdapter().getView(0, null, following).findViewById(R.id.container_layout).performClick();
        assertTrue(Start.waitFor(() -> upa.findViewById(R.id.layoutOverlay).getVisibility() == View.VISIBLE, 10000));
        assertEquals("User 2", text(R.id.streamername));
        // On an already followed user, the popup's follow image unfollows, so the count drops back
        // to zero.
        upa.findViewById(R.id.popup_followimg_iv).performClick();
        assertTrue(Start.waitFor(() -> text(R.id.followedcount).equals("0"), 10000));
        assertFalse(ApiServer.state().getJSONObject("follows").getJSONObject("u1").has("u2"));
    }

    @Test
    public void sharesAStreamThenDeletesItByLongPress() throws Exception {
        ListView streams = streams();
        View row = streams.getAdapter().getView(0, null, streams);
        // Tapping the stream row opens the share overlay.
        row.findViewById(R.id.user_stream_container).performClick();
        assertEquals(View.VISIBLE, upa.findViewById(R.id.shareOverlay).getVisibility());
        upa.findViewById(R.id.email_share).performClick();
        // Email sharing starts a chooser, and the share is also counted on the server.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(upa).getNextStartedActivity().getAction());
        assertTrue(Start.waitFor(() -> stream().optInt("shares") == 1, 10000));

        // A long press offers delete; the server keeps the stream with a deleted flag, as the last
        // check shows.
        streams.getOnItemLongClickListener().onItemLongClick(streams, row, 0, 0);
        upa.findViewById(R.id.delete_layout).performClick();
        assertTrue(Start.waitFor(() -> text(R.id.streamcount).equals("0") && streams().getAdapter().getCount() == 0, 10000));
        assertTrue(stream().getBoolean("deleted"));
    }

    @Test
    public void changesThePhotoCroppedTo512AndServedBack() throws Exception {
        // Removing any stored picture first makes sure the one checked afterwards was written by
        // this upload.
        new File(ApiServer.STORAGE, "example-images/profile/u1.jpg").delete();
        pickPhoto();
        // The label changing to the completion text marks the end of the upload.
        assertTrue(Start.waitFor(() -> text(R.id.changeIcon).equals("Upload Complete!!"), 20000));

        String url = user("u1").getString("pictureUrl");
        assertEquals("https://www.api-host.example/storage/profile/u1.jpg", url);
        // hostUrl maps the stored picture URL onto the stub server, so the served image can be
        // fetched and measured.
        Bitmap served = BitmapFactory.decodeStream(new URL(RequestManager.hostUrl(url)).openStream());
        // The 1200x800 photo comes back 512 by 512, so the profile crops it to a square and scales
        // it.
        assertEquals(512, served.getWidth());
        assertEquals(512, served.getHeight());
    }

    /** An upload the storage refuses (its folder can't be made) leaves the server's picture as it was. */
    @Test
    public void failedPhotoUploadKeepsThePicture() throws Exception {
        String before = user("u1").getString("pictureUrl");
        // A plain file with the storage folder's name inside a fresh temp directory keeps the
        // storage from creating its folder there.
        File tmp = Files.createTempDirectory("blocked").toFile();
        assertTrue(new File(tmp, "privono-storage").createNewFile());
        String realTmp = System.getProperty("java.io.tmpdir");
        // java.io.tmpdir points at the blocked directory only while the photo is picked, and
        // finally restores it so that later code uses the real temp directory.
        System.setProperty("java.io.tmpdir", tmp.getPath());
        try {
            pickPhoto();
        } finally {
            System.setProperty("java.io.tmpdir", realTmp);
        }
        // The API executor's task counts show when every queued request has run.
        ThreadPoolExecutor api = ReflectionHelpers.getStaticField(RequestManager.class, "THREAD_POOL_EXECUTOR_API");
        // the upload's polling thread has ended, then every request sent has been answered
        assertTrue(Start.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == UserProfileActivity.class)
                && api.getCompletedTaskCount() == api.getTaskCount(), 20000));
        // The picture URL read before the pick must be unchanged.
        assertEquals(before, user("u1").getString("pictureUrl"));
    }

    /** A following row of a user without a picture, recycled from a row that showed one, shows the placeholder. */
    @Test
    public void recycledFollowingRowDropsTheLastAvatar() throws Exception {
        // A third user whose picture URL is cleared, so their row has no image to load.
        String plain = ApiServer.call(null, "mobileLogin", "code", "plain").getJSONObject("value").getString("_id");
        ApiServer.call(plain, "updateUser", "[user][pictureUrl]", "");
        ApiServer.call("u1", "followUsers", "followIds", "u2");
        ApiServer.call("u1", "followUsers", "followIds", plain);
        upa.findViewById(R.id.followedcountlayout).performClick();
        ListView following = (ListView) upa.findViewById(R.id.following_listview);
        assertTrue(Start.waitFor(() -> following.getAdapter() != null && following.getChildCount() == 2, 10000));
        // The adapter's order is not fixed, so this finds which position holds the user with a
        // picture.
        int pictured = ((JSONObject) following.getAdapter().getItem(0)).getJSONObject("user").getString("_id").equals("u2") ? 0 : 1;
        View row = following.getChildAt(pictured);
        // Waits until the pictured row shows a loaded image rather than nothing or the
        // placeholder.
        assertTrue(Start.waitFor(() -> avatar(row) != 0 && avatar(row) != R.drawable.ic_profile_placeholder, 10000));
        // Binding the same view to the other position imitates ListView recycling, and the old
        // avatar must give way to the placeholder.
        following.getAdapter().getView(1 - pictured, row, following);
        assertEquals(R.drawable.ic_profile_placeholder, avatar(row));
    }

    /** Puts a 1200x800 photo in the gallery and picks it from the profile. */
    private void pickPhoto() throws Exception {
        ContentValues photoInGallery = new ContentValues();
        photoInGallery.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        photoInGallery.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into the media store gives the entry a DATA path, and the JPEG is then written
        // to that path.
        Uri uri = upa.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoInGallery);
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Cursor row = upa.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        // The folders above that path may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The progress layout opens the picker, and the result is fed back through the shadow as
        // if the gallery had returned the URI.
        upa.findViewById(R.id.progresslayout).performClick();
        Intent pick = shadowOf(upa).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The resource of the drawable a row's avatar shows: 0 for none, -1 for a loaded image. */
    private static int avatar(View row) {
        Drawable shown = ((ImageView) row.findViewById(R.id.user_image)).getDrawable();
        // Without a drawable there is no resource, hence 0.
        return shown == null ? 0 : shadowOf(shown).getCreatedFromResId();
    }

    private ListView streams() {
        return (ListView) upa.findViewById(R.id.user_stream_listview);
    }

    private String text(int id) {
        return ((TextView) upa.findViewById(id)).getText().toString();
    }

    private static JSONObject user(String id) throws Exception {
        return ApiServer.state().getJSONObject("users").getJSONObject(id);
    }

    /**
     * Wraps the checked exceptions so the helper can run inside waitFor lambdas.
     */
    private static JSONObject stream() {
        try {
            return ApiServer.state().getJSONObject("streams").getJSONObject("s3");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
