package com.privono.android.util;

public class Constants {

    /** The API server; it also serves the stored profile pictures under storage/profile/. */
    public static final String BASE_URL = "https://www.api-host.example/";
    /** Prefix of a profile picture's name in storage/profile/ (the upload key is profile/<id>.jpg). */
    public static final String BUCKET_KEY_PREFIX = "";

    public static final String EXTRA_PAGE_DIRECTION = "page_direction";
    public static final String EXTRA_SINGLE_SUBSCRIPTION_PAGE = "single_subscription_page";
    public static final String EXTRA_STREAM_ID = "stream_id";
    public static final String EXTRA_STREAM_PHOTO_URL = "stream_photo_url";
}
