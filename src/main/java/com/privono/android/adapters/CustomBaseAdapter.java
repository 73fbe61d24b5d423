/*
 * Binds RowItem feed rows into the broadcast_chat_row layout, reusing each row's holder through
 * the view tag. The feed type is reduced to an index from 0 to 4 that selects, from three parallel
 * tables, the ring name for the rounded transformation, the text and border colour, and the badge
 * drawable. Senders without a usable picture get a LetterTileProvider tile instead of a downloaded
 * image. A row tap calls back into NewBroadCastPage to show the sender's profile, gated by the
 * shared enableRowClickListener flag, and animateChatRow lets a caller fade in the newest row
 * once.
 */
package com.privono.android.adapters;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privono.android.R;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.ColoredRoundedTransformation;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The broadcaster's live feed (chats, likes, follows, shares, joins), the counterpart of
 * YoutubeChatBaseAdapter on NewBroadCastPage. A row tap opens the viewer's profile popup.
 */
public class CustomBaseAdapter extends BaseAdapter {

    NewBroadCastPage context;
    /**
     * Shared by every instance. A tap that opens the profile popup clears it; the streamer-details
     * reply or the next tap sets it again.
     */
    public static boolean enableRowClickListener = true;
    /**
     * One-shot flag: set before a refresh to fade in the last row.
     */
    public boolean animateChatRow = false;
    private List<RowItem> rowItems;
    private LetterTileProvider tileProvider;
    private Resources res;
    private int tileSize;

    // Feed types "1" to "4": like, follow, share, joined; any other type is a chat row.
    private static final String[] RING = {"white", "red", "green", "blue", "teal"};
    private static final String[] COLOR = {"#ffffff", "#d42e32", "#3a8f3e", "#0387d1", "#00897b"};
    private static final int[] BADGE = {0, R.drawable.badge_like, R.drawable.badge_follow, R.drawable.badge_share, R.drawable.badge_joined};

    public CustomBaseAdapter(NewBroadCastPage context, List<RowItem> items) {
        this.context = context;
        this.rowItems = items;
        res = context.getResources();
        tileSize = res.getDimensionPixelSize(R.dimen.letter_tile_size);
        tileProvider = new LetterTileProvider(context);
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CustomListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.broadcast_chat_row, parent, false);
            holder = new CustomListViewHolder(this);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_row);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.messageText = (TextView) convertView.findViewById(R.id.messageText);
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.badgeImage = (ImageView) convertView.findViewById(R.id.image_badge);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.avatarImage);
            convertView.setTag(holder);
        } else {
            holder = (CustomListViewHolder) convertView.getTag();
        }

        final RowItem item = rowItems.get(position);
        holder.nameText.setText(item.getName() != null ? AppLibrary.TitleCase(item.getName()) : "");
        holder.messageText.setText(item.getMessage() != null ? AppLibrary.capsFirstLetter(item.getMessage()) : "");

        int type = 0;
        // The regex admits exactly one digit from 1 to 4, so parseInt cannot fail: "3" gives type
        // 3 (green ring, #3a8f3e text, share badge), while null, "0", "5" or "12" stay at 0
        // (white, no badge).
        if (item.getFeedType() != null && item.getFeedType().matches("[1-4]")) {
            type = Integer.parseInt(item.getFeedType());
        }
        int color = Color.parseColor(COLOR[type]);
        String imageUrl = item.getImageUrl();
        // The default Google avatar, like a missing picture, gets a letter tile.
        if (imageUrl == null || (imageUrl.contains("/-XdUIqdMkCWA/") && imageUrl.contains("google"))) {
            holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
            holder.drawable = new BitmapDrawable(res, holder.bitmap);
            holder.avatar.setImageDrawable(holder.drawable);
            holder.avatar.setBorderColor(color);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageUrl).transform(new ColoredRoundedTransformation(RING[type])).fit().into(holder.imageView);
        }
        if (type == 0) {
            holder.badgeImage.setVisibility(View.GONE);
        } else {
            holder.badgeImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(BADGE[type]).transform(new ColoredRoundedTransformation(RING[type])).fit().into(holder.badgeImage);
        }
        holder.messageText.setTextColor(color);

        // A fresh listener is set on every bind because it captures this position's item, and the
        // row view may be recycled for another item.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (item.getUserId() != null) {
                    // After a tap opens a popup the flag is false, so the next tap only sets it
                    // back: tap one opens, tap two resets, tap three opens again. In landscape
                    // every tap just sets the flag to true.
                    if (enableRowClickListener && context.isDisplayPortrait()) {
                        context.showProfilePopup(item.getUserId(), item.getImageUrl(), item.getName());
                        enableRowClickListener = false;
                    } else {
                        enableRowClickListener = true;
                    }
                }
            }
        });

        // Only the last row is animated and the flag is cleared at once, so later binds from
        // scrolling do not replay the fade; the flag stays set until the last position is actually
        // bound.
        if (animateChatRow && position == rowItems.size() - 1) {
            YoYo.with(Techniques.FadeInUp).duration(500).playOn(convertView);
            animateChatRow = false;
        }
        return convertView;
    }
}
