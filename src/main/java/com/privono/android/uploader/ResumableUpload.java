/*
 * Uploads one video to YouTube and reports each step in the same notification. upload() builds a
 * videos.insert request with resumable, chunked media. A progress listener rewrites the
 * notification as the upload state changes, and the call blocks until the video is created or
 * fails. After that, the caller can poll checkIfProcessed and show one of the final notifications.
 * Every notification goes through builder() and show(), so they share one channel and the
 * service's single notification id.
 */
package com.privono.android.uploader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.privono.android.R;
import com.privono.android.util.AppLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Uploads a recording with the YouTube Data API (videos.insert, resumable media upload) and keeps
 * the upload's notification (id from UploadService.getForegroundServiceNotificationId) up to date.
 */
class ResumableUpload {
    private static final String TAG = "ResumableUpload";
    static final String CHANNEL_ID = "uploads";

    /**
     * @return the new video's id, "401 Unauthorized" when the token is refused, null on any other failure
     */
    static String upload(YouTube youtube, String eventName, String streamId, InputStream in, long length,
                         Uri videoUri, String description, int threadNumber, final Context context,
                         final UploadService service) {
        // Holds the event name for the progress listener's notification titles.
        final String title = eventName;
        Video video = new Video()
                .setSnippet(new VideoSnippet().setTitle(eventName).setDescription(description))
                .setStatus(new VideoStatus().setPrivacyStatus("public"));
        InputStreamContent media = new InputStreamContent("video/*", in);
        // The total length lets the uploader report progress as a fraction of the whole file.
        media.setLength(length);
        try {
            YouTube.Videos.Insert insert = youtube.videos().insert("snippet,status", video, media);
            MediaHttpUploader uploader = insert.getMediaHttpUploader();
            // Turns off the single-request upload, so the media goes up through the resumable
            // protocol in chunks.
            uploader.setDirectUploadEnabled(false);
            // The smallest chunk the library allows: the progress listener fires after each chunk,
            // so the percentage updates more often.
            uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
            uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    // Both initiation states show an indeterminate bar, because no bytes have been
                    // sent yet.
                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                        case INITIATION_COMPLETE:
                            show(context, service, builder(context).setContentTitle("Uploading " + title)
                                    .setContentText("Starting upload...").setProgress(100, 0, true).setOngoing(true));
                            break;
                        case MEDIA_IN_PROGRESS:
                            // Example: getProgress() of 0.473 gives (int) 47.3 = 47, shown as
                            // "47%" on a 0–100 bar.
                            int percent = (int) (uploader.getProgress() * 100);
                            show(context, service, builder(context).setContentTitle("Uploading " + title)
                                    .setContentText(percent + "%").setProgress(100, percent, false).setOngoing(true));
                            break;
                        // Not marked ongoing, so the user can dismiss it while YouTube processes
                        // the video.
                        case MEDIA_COMPLETE:
                            show(context, service, builder(context).setContentTitle("Uploaded " + title)
                                    .setContentText("Processing on YouTube...").setProgress(0, 0, false));
                            break;
                        // The other states (for example, before initiation starts) leave the
                        // notification unchanged.
                        default:
                            break;
                    }
                }
            });
            AppLibrary.log_i(TAG, "Uploading " + videoUri + " (" + length + " bytes) for stream " + streamId
                    + ", thread " + threadNumber);
            // Blocks the calling thread until the last chunk is accepted and the created Video
            // resource comes back.
            Video uploaded = insert.execute();
            AppLibrary.log_i(TAG, "Uploaded video " + uploaded.getId());
            return uploaded.getId();
        } catch (HttpResponseException e) {
            AppLibrary.log_e(TAG, "Upload refused: " + e.getStatusCode() + " " + e.getStatusMessage());
            // A 401 returns a fixed marker string instead of null, so callers must compare with
            // "401 Unauthorized" before treating the result as a video id. This catch must come
            // before the IOException one, since HttpResponseException is a subclass of it.
            return e.getStatusCode() == 401 ? "401 Unauthorized" : null;
        } catch (IOException e) {
            AppLibrary.log_e(TAG, "Upload failed: " + e);
            return null;
        }
    }

    /** True once videos.list reports the video's upload status as processed. */
    static boolean checkIfProcessed(String videoId, YouTube youtube) {
        try {
            VideoListResponse response = youtube.videos().list("processingDetails,status").setId(videoId).execute();
            List<Video> items = response.getItems();
            // An unknown id gives an empty item list; that counts as not processed, not as an
            // error.
            if (items == null || items.isEmpty() || items.get(0).getStatus() == null) {
                return false;
            }
            AppLibrary.log_d(TAG, "Video " + videoId + " status " + items.get(0).getStatus().getUploadStatus());
            // The constant comes first in equals, so a null upload status also returns false.
            return "processed".equals(items.get(0).getStatus().getUploadStatus());
        } catch (IOException e) {
            AppLibrary.log_e(TAG, "Processing check failed: " + e);
            return false;
        }
    }

    /** The finished upload; a tap opens the video. */
    static void showSelectableNotification(String videoId, String eventName, String streamId, int threadNumber,
                                           Context context, UploadService service) {
        // The service's notification id doubles as the request code, and FLAG_UPDATE_CURRENT makes
        // a second call reuse the same PendingIntent with the new video's URL.
        Intent watch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        PendingIntent pending = PendingIntent.getActivity(context, service.getForegroundServiceNotificationId(), watch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        show(context, service, builder(context).setContentTitle(eventName)
                .setContentText("Uploaded to YouTube. Tap to watch.").setContentIntent(pending).setAutoCancel(true));
    }

    static void showWaitingForInternetNotification(String eventName, String streamId, int threadNumber,
                                                   Context context, UploadService service) {
        // Not marked ongoing, so the user can swipe this away while the upload waits.
        show(context, service, builder(context).setContentTitle("Uploading " + eventName)
                .setContentText("Waiting for an Internet connection..."));
    }

    static void showUploadFailedNotification(String eventName, String streamId, int threadNumber,
                                             Context context, UploadService service) {
        show(context, service, builder(context).setContentTitle(eventName)
                .setContentText("Upload to YouTube failed.").setAutoCancel(true));
    }

    /** A builder on the uploads channel (created on first use where channels exist). */
    static NotificationCompat.Builder builder(Context context) {
        // Notification channels exist only from Android O. Creating an existing channel id again
        // does not reset the user's settings for it, so calling this on every build is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Uploads", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.hdpi_notification);
    }

    private static void show(Context context, UploadService service, NotificationCompat.Builder builder) {
        // Every notification uses the same id, so each one replaces the previous: start,
        // percentages, then done, waiting or failed.
        NotificationManagerCompat.from(context).notify(service.getForegroundServiceNotificationId(), builder.build());
    }
}
