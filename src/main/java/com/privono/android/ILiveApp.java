package com.privono.android;

import android.app.Application;

import com.privono.android.apihandling.ImageLoader;
import com.privono.android.apihandling.RequestManager;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class ILiveApp extends Application {

	/**
	 * The app-wide bus for BroadCastSignals and OutOfMemorySignal.
	 */
	public static EventBus getEventBus() {
		return EventBus.getDefault();
	}

	/**
	 * Picasso's memory cache (15% of the heap, as Picasso's own); BaseActivity empties it on an OutOfMemorySignal.
	 */
	public static final LruCache IMAGE_CACHE = new LruCache((int) (Runtime.getRuntime().maxMemory() * 15 / 100));

	@Override
	public void onCreate() {
		super.onCreate();
		RequestManager.initialize(this);
		ImageLoader.initialize(this);
		// Picasso fetches through the API client, so images follow the host setting.
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this)
					.downloader(new OkHttpDownloader(RequestManager.getClient())).memoryCache(IMAGE_CACHE).build());
		} catch (IllegalStateException alreadySet) {
			// A second Application in the same process (tests) keeps the first instance.
		}
	}
}
