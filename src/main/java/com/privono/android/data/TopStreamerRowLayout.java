/*
 * Row view in the follow-streamers list: updateUiVariables fills it from a JSON entry holding a
 * "user" object, and its follow button then toggles whether that user's id is in the hosting
 * FollowUserActivity's follow list. The follow image view's tag holds the drawable id last applied
 * and serves as the follow state; the three follow methods set background and tag together and
 * change the shared list to match. updateUiVariables must run before any of them, since it looks
 * up the views and stores the row object and streamer id they use.
 */
package com.privono.android.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.activities.FollowUserActivity;
import com.privono.android.util.AppLibrary;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class TopStreamerRowLayout extends RelativeLayout {
	private Context context;
	private LayoutInflater inflater;
	private CircularImageView profileImage; 
	private TextView streamerName;
	private ImageView followImageView;
	private JSONObject rowObject;
	private RelativeLayout followLayout;
	private String streamerId;
	public FollowUserActivity followActivity;
	
	public TopStreamerRowLayout(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		intialize();
	}

	public TopStreamerRowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		intialize();
	}

	public TopStreamerRowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		intialize();
	}

	/**
	 * initialize the layout.
	 */
	private void intialize() {
		inflater.inflate(R.layout.fragment_follow_streamers_row, this);
		// The cast throws ClassCastException unless the context is a FollowUserActivity.
		followActivity = (FollowUserActivity) context;
	}

	/**
	 * updates in the Ui variables.
	 * 
	 * @param rowObject must be instance of JSONObject.
	 * @param position must be instance of int.
	 * @throws JSONException 
	 */
	public void updateUiVariables(JSONObject rowObject, int position) throws JSONException {

		this.rowObject = rowObject;
		// Throws JSONException when "user" is missing; "fullName" and "_id" below are required the
		// same way.
		JSONObject user = rowObject.getJSONObject("user");
		
		profileImage = (CircularImageView) findViewById(R.id.profileImage);
		streamerName = (TextView) findViewById(R.id.streamerNameText);
		followImageView = (ImageView) findViewById(R.id.followImageView);
		// Each update resets the state to not followed, whatever the row object's "isFollowed"
		// says.
		followImageView.setTag(R.drawable.follow_button);
		
		followLayout = (RelativeLayout) findViewById(R.id.followStream_layout);
		followLayout.setOnClickListener(followClick);
		
		// optString gives an empty string for a missing key; the image is loaded only when
		// AppLibrary.checkStringObject returns non-null for that value, otherwise the default
		// avatar is shown.
		if(AppLibrary.checkStringObject(user.optString("pictureUrl")) != null ) {
			Picasso.with(context).load(user.getString("pictureUrl")).fit().into(profileImage);
		} else {
			profileImage.setImageResource(R.drawable.defaultavatar);
		}
		streamerName.setText(user.getString("fullName"));
		this.streamerId = user.getString("_id");
		
		findViewById(R.id.popUpWindow).setOnClickListener(new TopStreamerRowLayout$1(this, rowObject, position));		
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener exists when
	 * updateUiVariables attaches it.
	 */
	private OnClickListener followClick = new TopStreamerRowLayout$2(this);
	
	public void updateFollowStreamerList(){
		try {
			Object tag = followImageView.getTag();
			// Example: tag follow_button gives the unfollow image, adds the id and sets
			// "isFollowed" true; any other tag, null included, takes the opposite path.
			if(tag != null && (Integer)tag == R.drawable.follow_button) {
				
				followImageView.setBackgroundResource(R.drawable.unfollow_button);
				followImageView.setTag(R.drawable.unfollow_button);
				followActivity.getFollowStreamerList().add(streamerId);
				rowObject.put("isFollowed", true);
				
			} else {
				
				followImageView.setBackgroundResource(R.drawable.follow_button);
				followImageView.setTag(R.drawable.follow_button);
				followActivity.getFollowStreamerList().remove(streamerId);
				rowObject.put("isFollowed", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void followStreamUser(){
		
		followImageView.setBackgroundResource(R.drawable.unfollow_button);
		followImageView.setTag(R.drawable.unfollow_button);
		// Adds only when the id is absent, so repeated calls leave one entry.
		if(followActivity.getFollowStreamerList().contains(streamerId)){;}
		else { 
			followActivity.getFollowStreamerList().add(streamerId);
		}
	}
	
	public void unFollowStreamUser(){
		
		followImageView.setBackgroundResource(R.drawable.follow_button);
		followImageView.setTag(R.drawable.follow_button);
		// remove(Object) drops the first matching entry.
		if(followActivity.getFollowStreamerList().contains(streamerId)) {
			followActivity.getFollowStreamerList().remove(streamerId);
		} else {;}
	}
}
