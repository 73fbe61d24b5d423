/*
 * Opens the activity's share panel for one stream row and points each of the four share buttons at
 * this row's stream and session. The buttons are shared by all rows, so each tap replaces the
 * listeners set by the previous tap, and a share always acts on the most recently tapped row.
 */
package com.privono.android.activities;

import android.view.View;

import com.privono.android.R;

import org.json.JSONObject;

class StreamShareClickListener implements View.OnClickListener {
    final UserStreamsAdapter owner;
    final JSONObject stream;
    final JSONObject session;
		StreamShareClickListener( UserStreamsAdapter adapter, JSONObject rowStream, JSONObject rowSession){
			owner = adapter;
			stream = rowStream;
			session = rowSession;
		}
    @Override
    public void onClick(View v) {
        owner.profileActivity.shareOverlay.setVisibility(View.VISIBLE);
        owner.profileActivity.shareLayout.setVisibility(View.VISIBLE);
        // Alpha is reset to 1 so the panel is fully opaque, whatever alpha it was left at.
        owner.profileActivity.shareLayout.setAlpha(1);
        owner.profileActivity.findViewById(R.id.facebook_share).setOnClickListener( new FacebookShareClickListener( this ) );
        owner.profileActivity.findViewById(R.id.twitter_share).setOnClickListener(new TwitterShareClickListener( this ) );
        owner.profileActivity.findViewById(R.id.whatsapp_share).setOnClickListener( new WhatsappShareClickListener( this ) );
        owner.profileActivity.findViewById(R.id.email_share).setOnClickListener(new EmailShareClickListener( this ) );
    }
}
