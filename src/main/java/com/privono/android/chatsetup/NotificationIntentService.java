/*
 * Receives GCM messages, filters them by the logged-in user and by message type, and turns
 * "publicEvent" messages into system notifications that open YoutubePlayerActivity for the named
 * stream. onMessageReceived reads the "app_settings" preferences, ignores chat and view messages,
 * and suppresses a repeat of the same stream within 15 minutes using LastNotificationId and
 * LastNotificationTime before calling sendNotification. sendNotification loads a 64dp large icon
 * synchronously with Picasso, wraps a one-shot activity intent and posts the notification under
 * the message's own id, so a later message with the same id replaces the earlier one.
 */
package com.privono.android.chatsetup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.gcm.GcmListenerService;
import com.privono.android.R;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class NotificationIntentService extends GcmListenerService {

    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;

    public static final String TAG = "NotificationIntentService";

    private SharedPreferences prefs;
    /**
     * Holds the bundle of the most recent message and is overwritten on every call to
     * onMessageReceived.
     */
    Bundle extras;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        super.onMessageReceived(from, data);

        prefs = getSharedPreferences("app_settings", MODE_PRIVATE);

        extras = data;
        AppLibrary.log_d("Notification received", "Notification Type -"+extras.getString("nType"));

        // Nothing happens unless the bundle has data, a user is logged in (user_login_id is
        // stored), nType passes checkStringObject and senderId is present.
        if (extras != null && !extras.isEmpty() && prefs.getString("user_login_id", null) != null &&
                AppLibrary.checkStringObject(extras.getString("nType")) != null && extras.getString("senderId") != null) {

            // A chat message sent by the current user fails this test, and because its type is
            // "chat" it matches none of the later branches either, so it is dropped.
            if (extras.getString("nType").equalsIgnoreCase("chat") &&
                    !extras.getString("senderId").equalsIgnoreCase(prefs.getString("user_login_id", null))) {

                // Since && binds tighter than ||, this reads as (not STATE_DEFAULT and stream
                // matches current_stream_id) or stream equals WatchingNow; either way the body is
                // empty.
                if (!(NewBroadCastPage.mStatus.toString().equals("STATE_DEFAULT")) &&
                        extras.getString("streamId").equalsIgnoreCase(prefs.getString("current_stream_id", null)) ||
                        extras.getString("streamId").equalsIgnoreCase(NewBroadCastPage.WatchingNow)) {
                    // chat messages are not shown from here
                }
            } else if (extras.getString("nType").equalsIgnoreCase("views")) {
                // view count messages are ignored

            } else if (extras.getString("nType").equalsIgnoreCase("publicEvent")) {
                // The id and time of the last posted notification let a repeated announcement for
                // one stream be suppressed.
                String prevId = prefs.getString("LastNotificationId", null);
                boolean valid = true;
                if (prevId != null) {
                    if (prevId.equals(extras.getString("stream"))) {
                        // Both times are in whole seconds, so 900 is 15 minutes: if the stored
                        // time is 1000 and now is 1600, diff is 600 and the message is skipped,
                        // while at 1950 diff is 950 and it is posted.
                        int diff = (int) (System.currentTimeMillis() / 1000) - prefs.getInt("LastNotificationTime", 0);
                        // skip the same stream again within 15 minutes
                        if (diff < 900) {
                            valid = false;
                            prefs.edit().putString("LastNotificationId", prevId).commit();
                            AppLibrary.log_d(TAG, "Received similar notification again, skipping");
                        }
                    }
                }
                // LastNotificationTime changes only here, when a notification goes out, so skipped
                // repeats do not extend the window.
                if (valid) {
                    prefs.edit().putString("LastNotificationId", extras.getString("stream")).commit();
                    int currentTime = (int) (System.currentTimeMillis() / 1000);
                    prefs.edit().putInt("LastNotificationTime", currentTime).commit();
                    AppLibrary.log_d(TAG, "New notification, preparing to send");
                    // The id arrives as a string and becomes both the notification id and the
                    // intent data; a missing or non-numeric id makes parseInt throw
                    // NumberFormatException.
                    sendNotification(extras.getString("body"), extras.getString("title"),
                            extras.getString("pictureUrl"), extras.getString("stream"), Integer.parseInt(extras.getString("id")), extras.getString("thumbnail"));
                }
            }
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        super.onSendError(msgId, error);
    }

    @Override
    public void onDeletedMessages() {

        super.onDeletedMessages();
    }


    private void updateViewersCount(String viewersCount) {
    }


    private void addReceivedMessageToYoutubeChatList(String userName, String userImage, String userHandle, String msgBody) {
        if (YoutubePlayerActivity.lvYoutubeChat != null) {
            if (YoutubePlayerActivity.lvYoutubeChat.getVisibility() == View.VISIBLE) {
                AppLibrary.log_i("Chat", "Message: " + msgBody);
            }

        }


        // Views and adapters may only be touched on the main thread, so the adapter refresh and
        // the scroll to the last row (count minus one) are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                YoutubePlayerActivity.adapter.notifyDataSetChanged();
                YoutubePlayerActivity.lvYoutubeChat.setSelection(YoutubePlayerActivity.adapter.getCount() - 1);
            }
        });
    }


    /**
     * Function to build and post notification
     *
     * @param message        : Body / message of the notification
     * @param title          : Title of the notification
     * @param url            : Picture Url of the notification
     * @param streamId       :  Event      - stream
     * @param notificationId : Id of the notification
     * @param eventThumbnail : Thumbnail passed on to the player, if any
     */
    private void sendNotification(String message, String title, String url, String streamId, int notificationId, String eventThumbnail) {
        AppLibrary.log_i(TAG,
                "Preparing to send notification...: "
                       + "Message -" + message
                       + " Title- " + title
                       + " Stream- " + streamId
                       + " Notification Id -" + notificationId
        );
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);


        // convert dp to pixels
        int iconSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

        // get Bitmap from URL, rounded on SDK versions above 20
        Bitmap bitmap;
        try {
            // Above SDK 20 the icon is cropped by RoundedTransformation; older versions get the
            // square bitmap. Picasso's get() loads on the calling thread and throws IOException
            // when the image cannot be fetched.
            if (Build.VERSION.SDK_INT > 20) {
                if (AppLibrary.checkStringObject(url) != null) {
                    bitmap = Picasso.with(getApplicationContext())
                            .load(url).resize(iconSize, iconSize).transform(new RoundedTransformation()).get();
                } else
                    bitmap = Picasso.with(getApplicationContext())
                            .load("http://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50")
                            .resize(iconSize, iconSize).transform(new RoundedTransformation()).get();
            } else {
                if (AppLibrary.checkStringObject(url) != null) {
                    bitmap = Picasso.with(getApplicationContext())
                            .load(url).resize(iconSize, iconSize).get();
                } else
                    bitmap = Picasso.with(getApplicationContext())
                            .load("http://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50")
                            .resize(iconSize, iconSize).get();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // When the icon fails to load no notification is posted, yet the stream id and time
            // were already stored, so the same stream stays suppressed for the next 15 minutes.
            return;
        }

        // create an intent
        Intent intent;
        // The player is opened with the stream id and, when one was sent, the thumbnail, marked as
        // launched from a notification.
        intent = new Intent(this, YoutubePlayerActivity.class);
        intent.putExtra("Notification", true);
        intent.putExtra("event_sid", streamId);
        if (eventThumbnail!=null && !eventThumbnail.equals("")) {
            intent.putExtra("event_thumbnail", eventThumbnail);
        }
        // Setting the notification id as data makes intents for different notifications unequal
        // under Intent.filterEquals, so their pending intents do not collapse into one;
        // FLAG_ONE_SHOT then lets each be used once.
        intent.setData (Uri.parse(Integer.toString(notificationId)));

        // create a pending intent
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis()
                , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // create a notification builder
        // Android 8 and later post a notification only on a channel.
        if (Build.VERSION.SDK_INT >= 26)
            mNotificationManager.createNotificationChannel(new NotificationChannel("streams", "Live streams", NotificationManager.IMPORTANCE_DEFAULT));
        // The channel id is ignored below API 26; BigTextStyle shows the whole message when the
        // notification is expanded, while setContentText shows the collapsed single line.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "streams")
                        .setSmallIcon(R.drawable.app_notification_icon_lollipop)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setTicker(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setLargeIcon(bitmap)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentText(message)
                        .setContentIntent(pIntent);
        Notification notification = mBuilder.build();
        // The sound is set on the built Notification and points to the raw notify resource through
        // an android.resource URI built from the package name.
        notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.notify);
        // show the notification
        mNotificationManager.notify(notificationId, notification);
    }
}
