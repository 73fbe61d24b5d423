package com.privono.android.fragments;

import android.view.MotionEvent;
import android.view.View;

class VideoEditorFragment$1 implements View.OnTouchListener {
	final VideoEditorFragment fragment;
	
	VideoEditorFragment$1(VideoEditorFragment fragment) { this.fragment = fragment; }
	
	/**
	 * Returns true so the gesture's later pointer events come here too; only the pinch scale is
	 * read here.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		fragment.mScaleDetector.onTouchEvent( motionEvent );
        return true;
	}

}
