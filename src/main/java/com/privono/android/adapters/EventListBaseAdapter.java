/*
 * Binds CardItem objects into the event_list_row layout, inflating a row and its holder only when
 * no recycled view is offered and finding the holder again through the view tag. Each bind sets
 * the texts, shows the live badge with LIVE or ENDED from the event status, loads the thumbnail
 * from the image bucket, and draws the streamer's picture rounded, or a letter tile when there is
 * no usable picture.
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
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Dashboard cards (live and popular lists of CreateEventFragment): thumbnail, live badge, the
 * streamer's avatar or letter tile, event name, streamer, location and views.
 */
public class EventListBaseAdapter extends BaseAdapter {

    Context context;
    private List<CardItem> cardItems;
    private LetterTileProvider tileProvider;
    private Resources res;
    private int tileSize;

    public EventListBaseAdapter(Context context, List<CardItem> items) {
        this.context = context;
        this.cardItems = items;
        res = context.getResources();
        // Tiles are square, using this one pixel size for both width and height.
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
        tileProvider = new LetterTileProvider(context);
    }

    @Override
    public int getCount() {
        return cardItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cardItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EventListViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for its layout params but not attached, as a ListView row
            // must be.
            convertView = LayoutInflater.from(context).inflate(R.layout.event_list_row, parent, false);
            holder = new EventListViewHolder(this);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_event_row);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_event_thumbnail);
            holder.badgeImage = (ImageView) convertView.findViewById(R.id.iv_live_badge);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_event_user_pic);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_card_event_name);
            holder.userNameText = (TextView) convertView.findViewById(R.id.tv_card_user_name);
            holder.locationText = (TextView) convertView.findViewById(R.id.tv_card_location);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_card_status);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_card_views);
            convertView.setTag(holder);
        } else {
            holder = (EventListViewHolder) convertView.getTag();
        }

        CardItem item = cardItems.get(position);
        holder.nameText.setText(item.getName());
        holder.userNameText.setText(item.getFullName());
        // The location is shown only when AppLibrary.checkStringObject accepts it; otherwise the
        // row's text is set to empty, clearing what a recycled row showed.
        holder.locationText.setText(AppLibrary.checkStringObject(item.getLocation()) != null ? item.getLocation() : "");
        holder.countText.setText(item.getViewsCount());
        // Only status 1 counts as live: 1 shows the badge and LIVE, while 0 or any other value
        // hides the badge and shows ENDED.
        boolean live = item.getEventStatus() == 1;
        holder.badgeImage.setVisibility(live ? View.VISIBLE : View.GONE);
        holder.statusText.setText(live ? "LIVE" : "ENDED");

        // Image keys are relative to the image bucket, as Parser builds the thumbnail URL.
        if (AppLibrary.checkStringObject(item.getIvThumbnailUrl()) != null) {
            // The same no_event_image drawable covers both the wait and a failed load; fit and
            // centerCrop fill the view without distortion.
            Picasso.with(context).load(RequestManager.S3_IMAGE_BUCKET_PATH_PREFIX + item.getIvThumbnailUrl())
                    .placeholder(R.drawable.no_event_image).error(R.drawable.no_event_image).fit().centerCrop().into(holder.imageView);
        } else {
            // Setting the placeholder here keeps a recycled row from showing the previous card's
            // thumbnail.
            holder.imageView.setImageResource(R.drawable.no_event_image);
        }

        String picture = item.getProfilePicUrl();
        // A missing picture or the default Google avatar URL gets a letter tile keyed by the full
        // name, so one streamer keeps one colour across cards.
        if (AppLibrary.checkStringObject(picture) == null || (picture.contains("/-XdUIqdMkCWA/") && picture.contains("google"))) {
            holder.bitmap = tileProvider.getLetterTile(item.getFullName(), item.getFullName(), tileSize, tileSize);
            holder.drawable = new BitmapDrawable(res, holder.bitmap);
            holder.iconImage.setImageDrawable(holder.drawable);
        } else {
            Picasso.with(context).load(picture).transform(new RoundedTransformation()).fit().into(holder.iconImage);
        }
        return convertView;
    }
}
