package com.privono.android.fragments;

import android.view.GestureDetector;

/**
 * Gestures on the video editor's surface; taps and flings have no action there, so the defaults
 * apply.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
}
