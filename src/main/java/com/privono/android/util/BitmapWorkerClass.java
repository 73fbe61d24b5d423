package com.privono.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.privono.android.R;
import com.privono.android.broadcast.NewBroadCastPage;

/**
 * Turns a viewer's picture into the 108 px round "like" particle off the UI thread (the same
 * drawing as VideoActivityFragment.createLikeBitmap) and hands it to the page's image map.
 */
public class BitmapWorkerClass extends AsyncTask<Integer, Void, Bitmap> {
    private final Bitmap source;
    private final NewBroadCastPage page;
    private final String userId;
    private final boolean possibleJoinedFeed;

    public BitmapWorkerClass(Bitmap source, NewBroadCastPage page, String userId, boolean possibleJoinedFeed) {
        this.source = source;
        this.page = page;
        this.userId = userId;
        this.possibleJoinedFeed = possibleJoinedFeed;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap dest = Bitmap.createBitmap(page.getResources().getDisplayMetrics(), 108, 108, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(54, 54, 50, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, null, new Rect(0, 0, 108, 108), paint);
        // red ring around the picture, then the red badge with the like icon at the lower right
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.5f);
        paint.setARGB(255, 255, 0, 0);
        canvas.drawCircle(54, 54, 51, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(91, 91, 16, paint);
        Bitmap overlay = BitmapFactory.decodeResource(page.getResources(), R.drawable.social_likes);
        canvas.drawBitmap(overlay, null, new Rect(64, 64, 118, 118), paint);
        return dest;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        page.putNewProfileImage(bitmap, userId, possibleJoinedFeed);
    }
}
