/*
 * Lists the people who follow a profile, reading rows from the activity's userFollowerArray on
 * every call, so the list shows whatever that array holds when the list asks. getView reuses rows
 * through a UserFollowerViewHolder kept in the view's tag. bindView fills each row with name,
 * avatar and follow state, and attaches fresh listeners that carry the row's JSON objects.
 */
package com.privono.android.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

class UserFollowerAdapter extends BaseAdapter{
	final UserProfileActivity profileActivity;
	
	UserFollowerAdapter( UserProfileActivity activity ){
		profileActivity = activity;
	}
	
	// UserProfileActivity passes its array too; the rows read the activity's field.
	UserFollowerAdapter( UserProfileActivity activity, JSONArray followers ){ this( activity ); }
	
	@Override
	public int getCount(){
		return profileActivity.userFollowerArray.length();
	}
	
	@Override
	public Object getItem( int position ){
		
		// An index outside the array makes get throw; the exception is logged and null is returned
		// in place of an item.
		Object object = null;
		try{
			object = profileActivity.userFollowerArray.get( position );
		} catch( JSONException e ){
			e.printStackTrace();
		}
		return object;
	}
	
	@Override
	public long getItemId( int position ){
		return position;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ){
		UserFollowerViewHolder holder;
		LayoutInflater inflater =
				(LayoutInflater)profileActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		//if there is no view
		if( convertView == null ){
			convertView = inflater.inflate( R.layout.user_following_item, null );
			// Views are looked up once per inflated row; recycled rows get them back from the tag.
			holder = new UserFollowerViewHolder( this );
			
			holder.avatar = (ImageView)convertView.findViewById( R.id.user_image );
			holder.nameView = (TextView)convertView.findViewById( R.id.user_name_view );
			holder.followButton = (ImageView)convertView.findViewById( R.id.follow_button );
			holder.container = (RelativeLayout)convertView.findViewById( R.id.container_layout );
			
			convertView.setTag( holder );
		} else{
			holder = (UserFollowerViewHolder)convertView.getTag();
		}
		try{
			// A JSONException stops binding partway through, so a recycled row can keep some
			// fields from the row it showed before.
			bindView( holder, position );
		} catch( JSONException e ){
			e.printStackTrace();
		}
		return convertView;
	}
	
	private void bindView( UserFollowerViewHolder holder, int pos )
			throws JSONException{
		// getJSONObject returns the element stored in the array, so the follow listener's change
		// to isFollowed lands in the activity's data.
		final JSONObject follower = profileActivity.userFollowerArray.getJSONObject( pos );
		final JSONObject user = follower.getJSONObject( "user" );
		holder.nameView.setText( user.getString( "fullName" ) );
		if( AppLibrary.checkStringObject( user.optString( "pictureUrl" ) ) != null ){
			Picasso.with( profileActivity )
					.load( user.getString( "pictureUrl" ) )
					.transform( new RoundedTransformation() )
					.fit()
					.into( holder.avatar );
		} else{
			// Cancelling first stops a load started for a recycled row's earlier user from
			// finishing over the placeholder.
			Picasso.with( profileActivity ).cancelRequest( holder.avatar );
			holder.avatar.setImageResource( R.drawable.ic_profile_placeholder );
		}
		if( follower.getBoolean( "isFollowed" ) ){
			holder.followButton.setBackgroundResource( R.drawable.ic_followed_user_button );
		} else{
			holder.followButton.setBackgroundResource( R.drawable.ic_follow_user_button );
		}
		// New listeners are set on each bind, because a recycled view's old listeners still hold
		// the previous row's objects and position.
		holder.followButton.setOnClickListener(
				new FollowerFollowClickListener( this, follower, holder, user ) );
		holder.container.setOnClickListener(
				new FollowerItemClickListener( this, pos, user ) );
	}
}
