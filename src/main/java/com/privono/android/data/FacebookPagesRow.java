/*
 * A list row view that inflates the Facebook page row layout into itself on construction, then
 * shows a page name and keeps that page's access token once updateUiVariables is called. All three
 * constructors do the same setup, so the row is usable however it is created.
 */
package com.privono.android.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.R;

public class FacebookPagesRow extends RelativeLayout {
	private Context context;
	private LayoutInflater inflater;
	private TextView facebookPageTextView;
	private String accessToken;
	
	public FacebookPagesRow(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initialize();
	}

	public FacebookPagesRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initialize();
	}

	public FacebookPagesRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initialize();
	}

	/**
	 * initialize the layout.
	 */
	public void initialize() {
		inflater.inflate(R.layout.facebook_pages_row, this);
	}

	/**
	 * updates in the Ui variables.
	 * 
	 * @param pageName
	 *            is the page name.
	 * @param accessToken
	 *            is the access token of the page.
	 */
	public void updateUiVariables(String pageName, String accessToken) {

		// The text view is looked up on each update; it exists only because initialize has already
		// inflated the layout into this view.
		facebookPageTextView = (TextView) findViewById(R.id.fb_page_name);
		facebookPageTextView.setText(pageName);
		this.accessToken = accessToken;
	}
	
	/**
	 * Null until updateUiVariables has run.
	 */
	public String getAccessToken(){
		return accessToken;
	}
}
