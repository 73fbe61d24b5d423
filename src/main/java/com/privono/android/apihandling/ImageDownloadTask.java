/*
 * Loads one image off the UI thread for an ImageView. It first tries the copy on disk through
 * ImageLoader. If there is none, it downloads from the S3 image prefix plus the key, with the URL
 * passed through RequestManager.hostUrl. The download is decoded in two passes so the bitmap is
 * subsampled toward the requested size, and the result is written back to disk as JPEG. On the UI
 * thread the result goes to the ImageLoaderCallback as either a bitmap or a failure. The view is
 * held only through a WeakReference, so a pending task does not keep it alive.
 */
package com.privono.android.apihandling;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.privono.android.ILiveApp;
import com.privono.android.signals.OutOfMemorySignal;
import com.privono.android.util.AppLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class ImageDownloadTask extends AsyncTask {
    private int requestedWidth;
    private int requestedHeight;
    private String imageKey;
    private WeakReference<ImageView> imageViewRef;
    private ImageLoader.ImageLoaderCallback callback;
    /**
     * Set on the background thread and returned from there; deliverBitmap works from its parameter
     * instead.
     */
    private Bitmap downloadedBitmap;

    /**
     * The executor's arguments are passed along but never read; everything the download needs
     * comes from the constructor.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return downloadBitmap(objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the UI thread; the cast holds because downloadBitmap returns only a Bitmap or
        // null.
        deliverBitmap((Bitmap) object);
    }

    public ImageDownloadTask(String imageKey, int requestedWidth, int requestedHeight,
                             ImageView imageView, ImageLoader.ImageLoaderCallback callback) {
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
        this.callback = callback;
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.imageKey = imageKey;
    }

    protected Bitmap downloadBitmap(Object... args) {
        InputStream in = null;
        // A disk hit skips the network entirely, and the image is not rewritten.
        downloadedBitmap = ImageLoader.getBitmapFromDisk(imageKey,  ImageLoader.mContext);
        if (downloadedBitmap == null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass fills outWidth and outHeight without allocating pixels, and it
                // consumes the stream. That is why a second connection is opened for the real
                // decode.
                options.inJustDecodeBounds = true;
                URL url = new URL(RequestManager.hostUrl(RequestManager.S3_IMAGE_BUCKET_PATH_PREFIX
                        + imageKey));
                in = url.openStream();
                BitmapFactory.decodeStream(in, null, options);
                in.close();
                url = new URL(RequestManager.hostUrl(RequestManager.S3_IMAGE_BUCKET_PATH_PREFIX
                        + imageKey));
                in = url.openStream();

                // The sample size is derived from the bounds found in the first pass and from the
                // requested width and height.
                options.inSampleSize = ImageLoader.calculateInSampleSize(options, requestedWidth,requestedHeight);
                options.inJustDecodeBounds = false;

                // If the decode fails it returns null, and any exception or error leaves
                // downloadedBitmap null. Either way deliverBitmap reports a failure.
                downloadedBitmap = BitmapFactory.decodeStream(in, null, options);
                ImageLoader.writeBitmapToDisk(imageKey, downloadedBitmap,
                        ImageLoader.mContext, Bitmap.CompressFormat.JPEG);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Running out of memory is announced on the app event bus instead of being logged;
                // every other Error is swallowed silently.
                ILiveApp.getEventBus().post(new OutOfMemorySignal());
            } catch (Error e) {
            } finally {
                // Closes whichever stream is still open, normally the second one.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return downloadedBitmap;
    }

    protected void deliverBitmap(Bitmap bitmap) {
        AppLibrary.log_i("ImageLoader",
                "download url : " + imageKey);
        AppLibrary.log_i("ImageLoader",
                "download success? " + (bitmap != null));

        if (bitmap != null) {
            // The callback receives the weak reference itself, so it must check whether the view
            // still exists before using it.
            callback.onBitmap(bitmap, imageViewRef, imageKey);
        } else {
            callback.onFailure(imageViewRef, imageKey);
        }
    }
}
