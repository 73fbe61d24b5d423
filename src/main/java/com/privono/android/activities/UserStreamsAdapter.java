/*
 * Lists a profile's streams from the activity's userStreamsList and provides the two share actions
 * that the share buttons call. Each row shows the stream's name and thumbnail, and tapping it
 * opens the share panel through a StreamShareClickListener that holds the stream and its first
 * session. shareStream sends a link to one target app. reportStreamState posts the share to the
 * server, and the reply goes to the adapter's single ShareReportCallback.
 */
package com.privono.android.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UserStreamsAdapter extends BaseAdapter {
    final UserProfileActivity profileActivity;
	
	public UserStreamsAdapter( UserProfileActivity activity ){
		profileActivity = activity;
	}
	
	// UserProfileActivity passes its list too; the rows read the activity's field.
	UserStreamsAdapter( UserProfileActivity activity, List<JSONObject> streams ){ this( activity ); }
	
	/**
	 * Created once with the adapter and passed to every share report this adapter sends.
	 */
	private RequestManager.OnRequestFinishCallback requestCallback = new ShareReportCallback( this );
	
	@Override
	public int getCount(){
		return profileActivity.userStreamsList.size();
	}
	
	
	@Override
	public Object getItem( int position ){
		// Unlike the JSON-array adapters, an out-of-range position throws
		// IndexOutOfBoundsException here instead of returning null.
		return profileActivity.userStreamsList.get( position );
	}
	
	@Override
	public long getItemId( int position ){
		return position;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		UserStreamViewHolder holder;
		LayoutInflater inflater =
				(LayoutInflater)profileActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		//if there is no view
		if( convertView == null ){
			convertView = inflater.inflate( R.layout.user_stream_item, null );
			holder = new UserStreamViewHolder( this );
			
			holder.container = (RelativeLayout)convertView.findViewById( R.id.user_stream_container );
			holder.titleView = (TextView)convertView.findViewById( R.id.stream_title_view );
			holder.thumbnail = (ImageView)convertView.findViewById( R.id.stream_image_view );
			holder.shareButton = (RelativeLayout)convertView.findViewById( R.id.share_button );
			
			
			convertView.setTag( holder );
		} else{
			holder = (UserStreamViewHolder)convertView.getTag();
		}
		try{
			// A stream with no name, or with an empty or missing sessions array, throws here; the
			// exception is logged and the row may keep a recycled row's content.
			bindView( holder, position );
		} catch( JSONException e ){
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void bindView( UserStreamViewHolder holder, int pos ) throws JSONException {
		final JSONObject stream = profileActivity.userStreamsList.get( pos );
		// Only the first session is used for links and state, here and in the share methods below.
		final JSONObject session = stream.getJSONArray( "sessions" ).getJSONObject( 0 );
		holder.titleView.setText( stream.getString( "name" ) );
		if( AppLibrary.checkStringObject( stream.optString( "imageUrl" ) ) != null ){
			// replace swaps every "event" in the stored path for "small", so "event/a.jpg" becomes
			// "small/a.jpg"; the result is appended to a fixed image-host prefix.
			String url = stream.getString("imageUrl").replace( "event", "small" );
			Picasso.with( profileActivity )
					.load( "https://s3-ap-southeast-1.amazonaws.com/videoapp.images/" + url ).fit().centerCrop().into( holder.thumbnail );
		} else{
			// The fallback image also goes through Picasso, which replaces any load that a
			// recycled row still had pending for this thumbnail.
			Picasso.with( profileActivity )
					.load( R.drawable.no_event_image )
					.fit()
					.centerCrop()
					.into( holder.thumbnail );
		}
		// The listener goes on the row's container, and a new one is set on each bind so it holds
		// this row's stream rather than a recycled row's.
		holder.container.setOnClickListener(
				new StreamShareClickListener( this, stream, session ) );
	}
	
	// Shares a link to the stream through the app with the given package
	void shareStream(JSONObject stream, String packageName) {
		// A missing sessions, name, short_id or stream field throws; the exception is only logged
		// and nothing is launched.
		try {
			JSONObject session = stream.getJSONArray( "sessions" ).getJSONObject( 0 );
			String message = "";
			if (!session.isNull("short_id"))
				message = "Check out " + stream.getString("name") + " " + "http://short.example/" + session.getString("short_id");
			else
				message = "Check out " + stream.getString("name") + " " + "http://www.videoapp.example/viewPage?sid=" + session.getString("stream");
			Intent intent = new Intent(Intent.ACTION_SEND);
			// With a package set, the intent skips the chooser; if that app is absent,
			// startActivity throws ActivityNotFoundException, and the callers check the install
			// before calling.
			intent.setPackage(packageName);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, message);
			profileActivity.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Reports the shared stream and its live/complete state to the server
	public void reportStreamState(JSONObject stream) throws JSONException {
		// The state follows the first session's status: 1 sends "live", 2 sends "complete", and
		// any other value sends no state field at all.
		JSONObject session = stream.getJSONArray( "sessions" ).getJSONObject( 0 );
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add( new BasicNameValuePair( "eventId", stream.getString( "_id" ) ) );
		postParams.add( new BasicNameValuePair( "streamId", session.getString( "stream" ) ) );
		if( session.getInt("status") ==  1 ){
			postParams.add(new BasicNameValuePair("state", "live"));
		} else if( session.getInt("status") == 2){
			postParams.add(new BasicNameValuePair("state", "complete"));
		}
		// The reply reaches ShareReportCallback, which only logs it; a JSONException raised while
		// building the fields goes to the caller instead.
		RequestManager.makePostRequest( profileActivity, RequestManager.SHARE_VIDEO_REQUEST,
				RequestManager.SHARE_VIDEO_RESPONSE, null, postParams,
				requestCallback );
	}
}
