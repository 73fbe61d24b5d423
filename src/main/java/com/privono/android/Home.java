/*
 * Hosts the home screen. The constructor opts into in-app signals, and onCreate inflates the home
 * layout and gives its toolbar a white title. The resume and pause hooks only call the base class,
 * and the signal handler ignores every signal.
 */
package com.privono.android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.privono.android.signals.BroadCastSignals.BaseSignal;
import com.privono.android.util.BaseActivity;

public class Home extends BaseActivity {

	private static final String TAG = "I/" + Home.class.getSimpleName();

	public Home() {
		// Passes true to the base class's signal registration at construction, so it runs before
		// any lifecycle callback.
		registerForInAppSignals(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Toolbar toolbar = (Toolbar) findViewById(R.id.home_toolbar);
		// The span runs from 0 to the string's length, so every character of the title is drawn
		// white.
		Spannable span = new SpannableString("PrivoNo");
		span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		toolbar.setTitle(span);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onEvent(BaseSignal signal) {

	}

}
