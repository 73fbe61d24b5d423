/*
 * Loads bitmaps into image views, either asynchronously through ImageDownloadTask or synchronously
 * from drawable resources, and reads and writes cached bitmaps as files in the app's cache
 * directory. initialize must run first: it stores the context that resource loading and the
 * cleanup alarm depend on, and schedules a daily CacheCleanupService run unless one is already
 * running or pending. Reads and writes derive the cache file name the same way, so a name written
 * by writeBitmapToDisk is found again by getBitmapFromDisk. Out-of-memory errors while decoding
 * are reported by posting an OutOfMemorySignal on the app event bus.
 */
package com.privono.android.apihandling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.signals.OutOfMemorySignal;
import com.privono.android.util.AppLibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();

	private static final boolean USE_DISK_CACHE = true;
	private static final boolean USE_LOCAL_CACHE = false;
	/**
	 * Set only by initialize; loadImageFromResource and startCleanerService dereference it, so
	 * calling either earlier throws a NullPointerException.
	 */
	static Context mContext;

	private ImageLoader() {
	}

	public static void initialize(Context context){
		ImageLoader.mContext = context;

		boolean alarmRunning = false;
		try {
			alarmRunning = AppLibrary.isMyServiceRunning(context, CacheCleanupService.class);

			if(!alarmRunning) {
				Intent intent = new Intent(context, CacheCleanupService.class);
				// With FLAG_NO_CREATE the call returns null instead of creating an intent, so a
				// non-null result means the cleanup alarm is already registered and is not
				// scheduled again.
				alarmRunning = (PendingIntent.getService(context, 0, intent,
						PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
				if (!alarmRunning) {
					startCleanerService();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void loadImage(String url, int requiredWidth, int requiredHeight, final ImageView imageView) {
		// Clearing the view and tagging it with the url lets the callback spot a recycled view:
		// the bitmap is applied only if the tag still equals the url it was loaded for.
		imageView.setImageBitmap(null);
		imageView.setTag(url);

		ImageLoader.loadImage(url, requiredWidth, requiredHeight, imageView,
				new ImageLoaderCallback() {
					@Override
					public void onBitmap(Bitmap bitmap, WeakReference<ImageView> imageView, String tag) {
						// Only set the bitmap if the view still shows the requested url
						if(imageView != null && imageView.get() != null && imageView.get().getTag() != null
								&& imageView.get().getTag().equals(tag)) {
							imageView.get().setImageBitmap(bitmap);
						}
					}

					@Override
					public void onFailure(WeakReference<ImageView> imageView, String source) {
						if(imageView != null && imageView.get() != null) {
							imageView.get().setImageBitmap(null);
						}
					}
				});
	}

	public static void loadImage(String url, int requiredWidth, int requiredHeight, final ImageView imageView, ImageLoaderCallback callback) {
		if(callback==null) throw new NullPointerException("ImageLoaderCallback cannot be null");
		// The serial executor runs the download tasks one at a time, in the order they were
		// submitted.
		new ImageDownloadTask(url, requiredWidth, requiredHeight, imageView, callback).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	public static void loadImageFromResource(int drawableResource, ImageView imageView, int requiredWidth, int requiredHeight) {
		try{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only outWidth and outHeight without allocating pixels; those
			// sizes pick the sample size for the real decode below.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(mContext.getResources(), drawableResource, options);

			options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),drawableResource, options));
		} catch (OutOfMemoryError e) {
			ILiveApp.getEventBus().post(new OutOfMemorySignal());
			// Fallback: let the view load the resource at full size, and if that also runs out of
			// memory, show a plain gray background.
			try{
				imageView.setImageResource(drawableResource);
			} catch( OutOfMemoryError oom) {
				imageView.setBackgroundColor(mContext.getResources().getColor(R.color.logo_gray));
			}
		}

	}

	private static void startCleanerService(){
		Intent intent = new Intent(mContext, CacheCleanupService.class);
		PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		Calendar alarmStartTime = Calendar.getInstance();
		// If 4:00 today has already passed, the start time lies in the past, so the first run
		// happens right away and later runs follow a day apart.
		alarmStartTime.set(Calendar.HOUR_OF_DAY, 4);
		alarmStartTime.set(Calendar.MINUTE, 0);
		alarmStartTime.set(Calendar.SECOND, 0);

		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// Run the cache cleaner daily at 4:00
		alarm.setRepeating(AlarmManager.RTC, alarmStartTime.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	
	private static String constructFileName(String fileName)
	{
		// For example "img/a/b.png" becomes "img_a_b.png", a flat file directly inside the cache
		// directory.
		return fileName.replaceAll("/", "_");
	}
	
	static Bitmap getBitmapFromDisk(String fileName, Context context)
	{
		Bitmap bitmap			= null;
		
		try 
		{
			String localFileName 	= constructFileName(fileName);
			File file = new File(context.getCacheDir(), localFileName);
			
		    if(file.exists() && file.isFile() && !file.isDirectory())
		    {
		    	final BitmapFactory.Options options = new BitmapFactory.Options();    
		        // RGB_565 stores two bytes per pixel instead of four and drops transparency; the
		        // image is decoded at full size, and null is returned if the file is missing or
		        // decoding fails.
		        options.inPreferredConfig 			= Bitmap.Config.RGB_565;

		        try (FileInputStream in = new FileInputStream(file)) {
		        	bitmap 							= BitmapFactory.decodeStream(in, null, options);
		        }
		    }
		}
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(Exception e) { }
		catch(OutOfMemoryError e) {
			ILiveApp.getEventBus().post(new OutOfMemorySignal());
		}
		
		
		return bitmap;
	}
	
	static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) 
	{
		// Ratios of raw height and width of image to the required size
	    final int heightRatio 		= (int) Math.round((double) options.outHeight / requiredHeight);
	    final int widthRatio 		= (int) Math.round((double) options.outWidth / requiredWidth);
	    
	    int calculatedInSampleSize;
	    
	    if(heightRatio <= 1 && widthRatio <= 1)
	    {
	    	calculatedInSampleSize	= 1;
	    }
	    else if(heightRatio > widthRatio)
	    {
	    	calculatedInSampleSize	= Math.max(heightRatio, 2);
	    }
	    else
	    {
	    	calculatedInSampleSize	= Math.max(widthRatio, 2);
	    }
	    
	    return calculatedInSampleSize;
	}
	
	static void writeBitmapToDisk(String fileName,  Bitmap bitmap, Context context, Bitmap.CompressFormat compressFormat)
	{
		String localFileName	= constructFileName(fileName);
		try 
		{
			FileOutputStream fileOutputStream 		= null;
			
			if(bitmap != null)
			{
				File cacheFile	 						= new File(context.getCacheDir(), localFileName);
				fileOutputStream 						= new FileOutputStream(cacheFile);
				// Quality 75 applies to lossy formats. If the bitmap is null, nothing is written.
				bitmap.compress(compressFormat, 75, fileOutputStream);
				fileOutputStream.close();
			}
			
		} 
		catch(FileNotFoundException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The view is held through a WeakReference, so a pending load does not keep a discarded view
	 * alive. The source string lets the receiver check that the result still matches the view.
	 */
	public interface ImageLoaderCallback {
		public void onBitmap(Bitmap bitmap, WeakReference<ImageView> imageView, String sourceString);
		public void onFailure(WeakReference<ImageView> imageView, String sourceString);
	}

}
