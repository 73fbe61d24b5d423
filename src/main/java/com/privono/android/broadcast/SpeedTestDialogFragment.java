/*
 * A full-screen dialog that cannot be cancelled loads a speed-test page in a WebView and turns the
 * page's navigation into a broadcast quality choice. The WebViewClient lets URLs containing
 * "start=true" load and re-arms a fallback timer; any other navigation is passed to
 * showQualityAlert as an outcome URL. If no outcome arrives in time, the fallback runnable feeds
 * showQualityAlert a synthetic success URL. showQualityAlert runs its body once per instance, then
 * posts a SpeedTestResults event either directly or after the user picks from a list built from
 * BroadCastSettings, and dismisses the dialog.
 */
package com.privono.android.broadcast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.signals.BroadCastSignals.SpeedTestResults;
import com.privono.android.util.AppLibrary;

import java.util.ArrayList;

public class SpeedTestDialogFragment extends DialogFragment {
	
	static String TAG = "SpeedTestWebView";
	/**
	 * True while no page load is in progress; it is set false by onPageStarted and
	 * shouldOverrideUrlLoading, and set true by onPageFinished.
	 */
	boolean loadingFinished = true;
	/**
	 * Set when a navigation begins before the previous load finished, so onPageFinished does not
	 * mark loading complete.
	 */
	boolean redirect = false;
	Handler mHandler = new Handler();
	/**
	 * The synthetic URL has an upload value of "1", so the parse succeeds. Passing true keeps
	 * "medium" from being labelled as recommended.
	 */
	Runnable alertRunnable = new Runnable() {

		@Override
		public void run() {
			showQualityAlert("success?&upload=1&lat=1", true);

		}
	};
	/**
	 * Never reset, so a second outcome (timer plus page, for example) is ignored.
	 */
	private boolean alertShown = false;
	private LinearLayout rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		// A window feature must be requested before content is added, so this precedes
		// setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Both the dialog and the fragment are made non-cancellable, so back presses and outside
		// touches are ignored and only showQualityAlert dismisses.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		setCancelable(false);
		dialog.setContentView(getRootView());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// the fallback posted with the view goes with it
		mHandler.removeCallbacks(alertRunnable);
		super.onDestroyView();
	}

	/**
	 * Also stores the layout in the field, so showQualityAlert can later hide the tagged WebView
	 * and append the quality list in its place.
	 */
	private LinearLayout getRootView() {
		LinearLayout rootView = new LinearLayout(getActivity());
		this.rootView = rootView;
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		WebView myWebView = new WebView(getActivity());
		myWebView.setTag("web_view");
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AppLibrary.log_i(TAG, "onPageStarted" + url);
				loadingFinished = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLibrary.log_i(TAG, "shouldOverrideUrlLoading" + url);
				if (!loadingFinished) {
					redirect = true;
				}

				loadingFinished = false;
				// Start URLs load normally (return false). Removing before posting leaves a single
				// pending fallback, now due 30 s later.
				if (url != null && url.contains("start=true")) {

					mHandler.removeCallbacks(alertRunnable);
					mHandler.postDelayed(alertRunnable, 30000);

					return false;
				} else {
					// Every other URL is consumed (return true) and read as a test outcome instead
					// of being loaded.
					showQualityAlert(url, false);
				}

				return true;
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// Authentication requests are left unanswered.
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				AppLibrary.log_i(TAG, "onPageFinished" + url);

				if (!redirect) {
					loadingFinished = true;
				}

				// After a redirected load finishes, the flag is cleared, so the next finish can
				// mark loading complete.
				if (!loadingFinished || redirect) {
					redirect = false;
				}

			}
		});

		myWebView.loadUrl(RequestManager.hostUrl("http://www.speedcheck-host.example/speedTest"));
		rootView.addView(myWebView);

		// The first fallback is due 20 s after the view is built; a start URL replaces it.
		mHandler.postDelayed(alertRunnable, 20000);
		return rootView;
	}

	final void showQualityAlert(String url, boolean showChartQuality) {
		if (!alertShown) {
			alertShown = true;
			// The upload value lies between "&upload=" (8 characters) and "&lat". For
			// "success?&upload=1&lat=1" the substring is "1".
			if (url.contains("success")) {
				// The parsed value is unused; a malformed upload value still throws.
				Float.parseFloat(url.substring(
						url.indexOf("&upload=") + 8, url.indexOf("&lat")));
				ArrayList<String> settings = BroadCastSettings.getSettings();

				LinearLayout dialogLayout = new LinearLayout(getActivity());
				dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				dialogLayout.setBackgroundResource(R.color.popup);

				TextView titleView = new TextView(getActivity());
				titleView.setText("Select Quality");

				titleView.setTextColor(getActivity().getResources().getColor(
						R.color.text_color));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
						.getResources().getDimension(R.dimen.textSizeMedium));
				titleView.setClickable(true);
				titleView.setPadding(20, 10, 20, 10);
				dialogLayout.addView(titleView);
				View divider = new View(getActivity());
				divider.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
				divider.setBackgroundResource((R.color.text_color));
				dialogLayout.addView(divider);

				// With no configured settings, "medium" is formatted and posted without showing a
				// list.
				if (settings == null || settings.size() == 0) {

					String setting = BroadCastSettings
							.formatFromQuality("medium");
					ILiveApp.getEventBus().post(new SpeedTestResults(setting));
					dismiss();
				} else {
					// A single setting is posted directly, with no choice offered.
					if (settings.size() == 1) {

						String setting = BroadCastSettings
								.formatFromQuality(settings.get(0));
						ILiveApp.getEventBus().post(new SpeedTestResults(setting));
						dismiss();
					} else {
						// Each row's tag keeps the raw setting name. The click handler formats the
						// tag rather than the label, so the "(recommended)" suffix never reaches
						// formatFromQuality.
						for (int i = 0; i < settings.size(); i++) {
							String setting = settings.get(i);
							TextView textView = new TextView(getActivity());
							textView.setTextColor(getActivity().getResources()
									.getColor(R.color.text_color));
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									getActivity().getResources().getDimension(
											R.dimen.textSizeMedium));
							textView.setClickable(true);
							textView.setPadding(20, 10, 20, 10);
							textView.setTag(setting);
							if (setting.equalsIgnoreCase("medium")) {

								if (!showChartQuality) {
									setting = "medium (recommended)";
									textView.setTextColor(getActivity()
											.getResources().getColor(
													R.color.md_blue));
								}
							}
							textView.setText(setting);
							dialogLayout.addView(textView);

							textView.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									String setting = BroadCastSettings
											.formatFromQuality((String) view
													.getTag());
									ILiveApp.getEventBus().post(
											new SpeedTestResults(setting));
									dismiss();
								}
							});

						}
						// The list replaces the WebView inside rootView; the dialog stays open
						// until a row is tapped.
						rootView.findViewWithTag("web_view").setVisibility(
								View.GONE);
						rootView.addView(dialogLayout);
					}

				}

			} else if (url.contains("skip")) {
				// A skip outcome and any unrecognised URL both post a null setting.
				ILiveApp.getEventBus().post(new SpeedTestResults(null));
				dismiss();
			} else {
				ILiveApp.getEventBus().post(new SpeedTestResults(null));
				dismiss();
			}
		}
	}
}
