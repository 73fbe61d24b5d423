/*
 * Binds a list of streamer JSON objects to rows that show a name, a follower count, a picture and
 * a follow badge. getView reuses rows through FollowListViewHolder and hands each row to
 * initializeRowViews. That method fills the views and attaches FollowListAdapter$1 to the badge
 * and FollowListAdapter$2 to the row. Both read the adapter's mContext, which must be a
 * FollowStreamersActivity.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares one list. Each constructor replaces it, and getStreamArray
	 * exposes whichever list was set last.
	 */
	private static List streamArray = null;
	Context mContext;
	private LetterTileProvider tileProvider;
	private int tileSize;
	private Resources res;

	public FollowListAdapter(Context context, List streamList) {
		streamArray = streamList;
		mContext = context;
		res = context.getResources();
		tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
		tileProvider = new LetterTileProvider(context);

	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so if the list holds the same item twice, the
		// later position reports the earlier index.
		return streamArray.indexOf(getItem(position));
	}

	@Override
	public Object getItem(int position) {
		return streamArray.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so a list view can be attached before data arrives.
		if (streamArray == null) {
			return 0;
		} else {
			return streamArray.size();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FollowListViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.follow_item_row, null);

			vh = new FollowListViewHolder(this);

			vh.badgeImage = (ImageView) convertView.findViewById(R.id.send_all_btn);
			vh.imageView = (ImageView) convertView.findViewById(R.id.image_person_profile);
			vh.nameText = (TextView) convertView.findViewById(R.id.text_name);
			vh.rowLayout = (RelativeLayout) convertView.findViewById(R.id.followList_Container);
			vh.followerCountText = (TextView) convertView.findViewById(R.id.text_followCount);
			convertView.setTag(vh);

		} else {
			vh = (FollowListViewHolder) convertView.getTag();
			// A recycled row may still have a Picasso load pending from the item it showed before;
			// cancelling it stops that image landing on the new item.
			Picasso.with(mContext).cancelRequest(vh.imageView);
		}

		// If any JSON key is missing, binding stops part way and is only logged, so a recycled row
		// can keep the previous item's content in the views not yet set.
		try {
			initializeRowViews(vh, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private void initializeRowViews(final FollowListViewHolder vh, final int position) throws JSONException {
		final JSONObject stream = (JSONObject) streamArray.get(position);
		final JSONObject user = stream.getJSONObject("user");

		// getString also returns a numeric followerCount as its text.
		vh.followerCountText.setText(stream.getString("followerCount"));
		vh.nameText.setText(AppLibrary.TitleCase(user.getString("fullName")));

		// Rows with no usable picture URL, or one matching the check below, get a square letter
		// tile of tileSize pixels built from fullName; all others load through Picasso with a
		// rounded placeholder.
		if (AppLibrary.checkStringObject(user.optString("pictureUrl")) != null) {
			// These picture URLs get a letter tile instead of the remote image
			if (user.optString("pictureUrl").contains("/-XdUIqdMkCWA/") && user.optString("pictureUrl").contains("google")) {
				vh.bitmap = tileProvider.getLetterTile(user.getString("fullName"), user.getString("fullName"), tileSize, tileSize);
				vh.drawable = new BitmapDrawable(res, vh.bitmap);
				vh.imageView.setImageDrawable(vh.drawable);

			} else {
				Picasso.with(mContext)
						.load(user.getString("pictureUrl"))
						.placeholder(R.drawable.profile_pic)
						.error(R.drawable.profile_pic)
						.transform(new RoundedTransformation())
						.fit()
						.into(vh.imageView);
			}
		} else {
			vh.bitmap = tileProvider.getLetterTile(user.getString("fullName"), user.getString("fullName"), tileSize, tileSize);
			vh.drawable = new BitmapDrawable(res, vh.bitmap);
			vh.imageView.setImageDrawable(vh.drawable);
		}

		if (stream.getBoolean("isFollowed")) {
			vh.badgeImage.setBackgroundResource(R.drawable.follow);
		} else vh.badgeImage.setBackgroundResource(R.drawable.unfollow);

		// New listeners are made on every bind, so a recycled row's badge and container always act
		// on the item now shown.
		vh.badgeImage.setOnClickListener(new FollowListAdapter$1(this, stream, vh, user));

		vh.rowLayout.setOnClickListener(new FollowListAdapter$2(this, stream, position));
	}

	public static List getStreamArray() {
		return streamArray;
	}

}
