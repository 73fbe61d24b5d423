/*
 * Seek bar listener that seeks the fragment's movie player on each progress change, treating
 * progress as a percent of the movie's duration.
 */
package com.privono.android.fragments;

import android.util.Log;
import android.widget.SeekBar;

import com.privono.android.broadcast.MoviePlayer;

class VideoEditorFragment$2 implements SeekBar.OnSeekBarChangeListener {
	final VideoEditorFragment fragment;
	
	VideoEditorFragment$2(VideoEditorFragment fragment) {this.fragment = fragment;}

	public void onStopTrackingTouch(SeekBar seekBar) {	
	}

	public void onStartTrackingTouch(SeekBar seekbar) {		
	}

	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		Log.d("PlayerActivity", "seekbar: " + progress);
		if(fragment.mMoviePlayer != null){					
			// Example: duration 20000 and progress 25 give 20000 * 25 / 100 = 5000; nothing
			// happens before the player exists.
			fragment.mMoviePlayer.seekTo(MoviePlayer.getDuration() * progress / 100L);
		}
	}
}
