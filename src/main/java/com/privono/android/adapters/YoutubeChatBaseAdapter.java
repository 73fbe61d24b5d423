/*
 * Binds a list of YoutubeRowItem chat entries to youtube_chat_row views. getView reuses a row
 * through the YoutubeChatViewHolder stored as its tag, then styles it from the item. The public
 * isFullScreen flag picks the background and whether the time shows, the item's state shows or
 * hides rowLayout, and the feed type picks an accent color, a badge, and either a Picasso-loaded
 * picture or a letter tile from LetterTileProvider. Clicking a row's content asks the hosting
 * YoutubePlayerActivity for a profile popup, gated by the static enableRowClickListener flag.
 * Setting animateChatRow makes the next binding of the last row fade it in once.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privono.android.R;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.ColoredRoundedTransformation;
import com.privono.android.util.RoundedTransformation;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class YoutubeChatBaseAdapter extends BaseAdapter {

    Context context;
    /**
     * Static, so one click state is shared by every instance of this adapter. The click listener
     * turns it off after opening a popup and back on at the next click that opens none, so clicks
     * alternate between showing a popup and only resetting the flag.
     */
    public static boolean enableRowClickListener=true;
    /**
     * Read only inside getView, so a change reaches rows only as they are next bound, for example
     * after notifyDataSetChanged.
     */
    public boolean isFullScreen=false;
    /**
     * One-shot: getView clears it after animating the last row, so it must be set again for each
     * animation, and it stays set until the last position is bound.
     */
    public boolean animateChatRow=false;
    /**
     * Held by reference, not copied, so items the caller adds to this list show up in getCount
     * once the list redraws.
     */
    private List<YoutubeRowItem> rowItems;
    private SharedPreferences prefs;
    private LetterTileProvider tileProvider;
    private Resources res;
    /**
     * Pixel width and height of the square letter tiles, read once from R.dimen.letter_tile_size.
     */
    private int tileSize;

    public YoutubeChatBaseAdapter(Context context, List<YoutubeRowItem> items) {
        this.context = context;
        this.rowItems = items;
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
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
        // Returns the index of the first element equal to the item at position, which is position
        // itself unless an earlier element is equal. With equal items at 0 and 3, getItemId(3)
        // gives 0.
        return rowItems.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final YoutubeChatViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the row's XML root are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.youtube_chat_row, null);
            // Views are looked up once per inflated row and cached in the holder set as the view's
            // tag, so recycled rows skip findViewById.
            holder = new YoutubeChatViewHolder(this);
            holder.rowLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layout_row);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
            holder.messageText = (TextView) convertView.findViewById(R.id.messageText);
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.badgeImage = (ImageView) convertView.findViewById(R.id.image_badge);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.avatarImage);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
            holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.row_layout);

            convertView.setTag(holder);


        } else {
            // A recycled row keeps whatever its previous item set, so each property below has to
            // be set on every branch that can reach it.
            holder = (YoutubeChatViewHolder) convertView.getTag();
        }


        // Fullscreen rows get chat_row_fullscreen_bg and hide the time. Resource 0 removes that
        // background again when leaving fullscreen.
        if(isFullScreen) {
            holder.contentLayout.setBackgroundResource(R.drawable.chat_row_fullscreen_bg);
            holder.timeText.setVisibility(View.GONE);
        }else{
            holder.contentLayout.setBackgroundResource(0);
            holder.timeText.setVisibility(View.VISIBLE);
        }

        final YoutubeRowItem item = (YoutubeRowItem) getItem(position);


        // When getFeedType() is null, this RoundedTransformation load is the only one the picture
        // gets. For any other type, the branches below either load the same imageView again with a
        // colored transformation or hide it behind a letter tile.
        if (item.getImageUrl() != null) {
            Picasso.with(context).load(item.getImageUrl()).transform(new RoundedTransformation())
                    .fit().into(holder.imageView);
        }


        // A non-empty state hides rowLayout except on the first row of a finished broadcast. A null
        // or empty state hides it too, as on a newly inflated row.
        if(item.getState()!= null  && !item.getState().equals("")) {
            if (item.getState().equals("live")) {
                holder.rowLayout.setVisibility(View.GONE);
            } else {
                if(item.isFirstTime()){
                    holder.rowLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.rowLayout.setVisibility(View.GONE);
                }
            }
        } else {
            holder.rowLayout.setVisibility(View.GONE);
        }

        // A null or empty name, like a null or empty message or time below, clears the text.
        if (item.getName() != null && !item.getName().equals("")) {
            holder.nameText.setText(AppLibrary.TitleCase(item.getName()));
        } else {
            holder.nameText.setText("");
        }

        //Chat Message
        if (item.getMessage() != null && !item.getMessage().equals("")) {
            holder.messageText.setText(AppLibrary.capsFirstLetter(item.getMessage()));
        } else {
            holder.messageText.setText("");
        }
        //Time
        if (item.getTime() != null && !item.getTime().equals("")) {
            // Removes every "ago" but keeps the spaces around it, so "5 min ago" is shown as "5
            // min " with a trailing space.
            if (item.getTime().contains("ago")) {
                holder.timeText.setText(item.getTime().replace("ago", ""));
            } else {
                holder.timeText.setText(item.getTime());
            }
        } else {
            holder.timeText.setText("");
        }

        // Types "1" to "4" each pair an accent color with a badge: "1" is red with badge_like, "2"
        // green with badge_follow, "3" blue with badge_share and "4" teal with badge_joined. Any
        // other non-null type uses white and hides the badge. A null type leaves avatar,
        // imageView, badge and message color as the recycled row had them.
        if(item.getFeedType() != null){
            if(item.getFeedType().equals("1")){

                // Every branch shows exactly one of avatar and imageView and hides the other, so a
                // recycled row never shows both.
                holder.badgeImage.setVisibility(View.VISIBLE);
                if(item.getImageUrl() != null && !item.getImageUrl().equals("")){
                    // Show a letter tile instead of images matching this URL pattern
                    if (item.getImageUrl().contains("/-XdUIqdMkCWA/") && item.getImageUrl().contains("google")) {
                        // The tile is drawn from the name, passed as both arguments, at tileSize
                        // by tileSize and kept in the holder. The avatar border takes the same
                        // accent color that ColoredRoundedTransformation gives loaded pictures.
                        holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                        holder.drawable = new BitmapDrawable(res, holder.bitmap);
                        holder.avatar.setImageDrawable(holder.drawable);
                        holder.avatar.setBorderColor(Color.parseColor("#d42e32"));
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.GONE);
                    }else{
                        holder.avatar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(item.getImageUrl()).transform(new ColoredRoundedTransformation("red"))
                                .fit().into(holder.imageView);
                    }
                }else{
                    // A null or empty URL falls back to the same letter tile as the matched
                    // pattern above.
                    holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                    holder.drawable = new BitmapDrawable(res, holder.bitmap);
                    holder.avatar.setImageDrawable(holder.drawable);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setBorderColor(Color.parseColor("#d42e32"));
                    holder.imageView.setVisibility(View.GONE);
                }
                // The badge is a bundled drawable run through the same colored transformation as
                // the picture, and the message text takes the matching color.
                Picasso.with(context).load(R.drawable.badge_like).transform(new ColoredRoundedTransformation("red"))
                        .fit().into(holder.badgeImage);
                holder.messageText.setTextColor(Color.parseColor("#d42e32"));
            }else if(item.getFeedType().equals("2")){
                holder.badgeImage.setVisibility(View.VISIBLE);
                if(item.getImageUrl() != null && !item.getImageUrl().equals("")){
                    // Show a letter tile instead of images matching this URL pattern
                    if (item.getImageUrl().contains("/-XdUIqdMkCWA/") && item.getImageUrl().contains("google")) {
                        holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                        holder.drawable = new BitmapDrawable(res, holder.bitmap);
                        holder.avatar.setImageDrawable(holder.drawable);
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setBorderColor(Color.parseColor("#3a8f3e"));
                        holder.imageView.setVisibility(View.GONE);
                    }else {
                        holder.avatar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(item.getImageUrl()).transform(new ColoredRoundedTransformation("green"))
                                .fit().into(holder.imageView);
                    }
                }else{
                    holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                    holder.drawable = new BitmapDrawable(res, holder.bitmap);
                    holder.avatar.setImageDrawable(holder.drawable);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setBorderColor(Color.parseColor("#3a8f3e"));
                    holder.imageView.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.badge_follow).transform(new ColoredRoundedTransformation("green"))
                        .fit().into(holder.badgeImage);
                holder.messageText.setTextColor(Color.parseColor("#3a8f3e"));
            }else if(item.getFeedType().equals("3")){
                holder.badgeImage.setVisibility(View.VISIBLE);
                if(item.getImageUrl() != null && !item.getImageUrl().equals("")){
                    // Show a letter tile instead of images matching this URL pattern
                    if (item.getImageUrl().contains("/-XdUIqdMkCWA/") && item.getImageUrl().contains("google")) {
                        holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                        holder.drawable = new BitmapDrawable(res, holder.bitmap);
                        holder.avatar.setImageDrawable(holder.drawable);
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setBorderColor(Color.parseColor("#0387d1"));
                        holder.imageView.setVisibility(View.GONE);
                    }else {
                        holder.avatar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(item.getImageUrl()).transform(new ColoredRoundedTransformation("blue"))
                                .fit().into(holder.imageView);
                    }
                }else{
                    holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                    holder.drawable = new BitmapDrawable(res, holder.bitmap);
                    holder.avatar.setImageDrawable(holder.drawable);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setBorderColor(Color.parseColor("#0387d1"));
                    holder.imageView.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.badge_share).transform(new ColoredRoundedTransformation("blue"))
                        .fit().into(holder.badgeImage);
                holder.messageText.setTextColor(Color.parseColor("#0387d1"));
            }else if(item.getFeedType().equals("4")){
                holder.badgeImage.setVisibility(View.VISIBLE);
                if(item.getImageUrl() != null && !item.getImageUrl().equals("")){
                    // Show a letter tile instead of images matching this URL pattern
                    if (item.getImageUrl().contains("/-XdUIqdMkCWA/") && item.getImageUrl().contains("google")) {
                        holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                        holder.drawable = new BitmapDrawable(res, holder.bitmap);
                        holder.avatar.setImageDrawable(holder.drawable);
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setBorderColor(Color.parseColor("#00897b"));
                        holder.imageView.setVisibility(View.GONE);
                    }else {
                        holder.avatar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(item.getImageUrl()).transform(new ColoredRoundedTransformation("teal"))
                                .fit().into(holder.imageView);
                    }
                }else{
                    holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                    holder.drawable = new BitmapDrawable(res, holder.bitmap);
                    holder.avatar.setImageDrawable(holder.drawable);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setBorderColor(Color.parseColor("#00897b"));
                    holder.imageView.setVisibility(View.GONE);
                }
                Picasso.with(context).load(R.drawable.badge_joined).transform(new ColoredRoundedTransformation("teal"))
                        .fit().into(holder.badgeImage);
                holder.messageText.setTextColor(Color.parseColor("#00897b"));
            }else {

                // Same picture-or-tile choice as the numbered types, but with a white border and
                // transformation.
                if(item.getImageUrl() != null && !item.getImageUrl().equals("")){
                    // Show a letter tile instead of images matching this URL pattern
                    if (item.getImageUrl().contains("/-XdUIqdMkCWA/") && item.getImageUrl().contains("google")) {
                        holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                        holder.drawable = new BitmapDrawable(res, holder.bitmap);
                        holder.avatar.setImageDrawable(holder.drawable);
                        holder.avatar.setVisibility(View.VISIBLE);
                        holder.avatar.setBorderColor(Color.parseColor("#ffffff"));
                        holder.imageView.setVisibility(View.GONE);
                    }else { holder.avatar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(item.getImageUrl()).transform(new ColoredRoundedTransformation("white"))
                                .fit().into(holder.imageView);
                    }
                }else{
                    holder.bitmap = tileProvider.getLetterTile(item.getName(), item.getName(), tileSize, tileSize);
                    holder.drawable = new BitmapDrawable(res, holder.bitmap);
                    holder.avatar.setImageDrawable(holder.drawable);
                    holder.avatar.setVisibility(View.VISIBLE);
                    holder.avatar.setBorderColor(Color.parseColor("#ffffff"));
                    holder.imageView.setVisibility(View.GONE);
                }
                // Hidden explicitly because a recycled row may have shown a badge for an earlier
                // item.
                holder.badgeImage.setVisibility(View.GONE);
                holder.messageText.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        // A new listener is set on every bind so it captures this position's item, not the one the
        // recycled row last showed. The casts require the adapter's context to be a
        // YoutubePlayerActivity; any other context throws ClassCastException on click.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Items without a user id ignore the click and leave the shared flag untouched.
                if(item.getUserId() != null){
                    // Trace: with the flag true in portrait, a click shows the popup and sets the
                    // flag false, and the next click shows nothing and sets it true. In landscape
                    // a click only sets it true.
                    if(enableRowClickListener && ((YoutubePlayerActivity)context).isDisplayPortrait() ){
                        ((YoutubePlayerActivity)context).showProfilePopup(item.getUserId(), item.getImageUrl(), item.getName());
                        enableRowClickListener=false;
                    }else{
                        enableRowClickListener=true;
                    }

                }
            }
        });

        // Only binding the last position plays the 500 ms FadeInUp and clears the flag; binding
        // any other row leaves it set.
        if(animateChatRow) {
            if (position == rowItems.size() - 1)
            {
                YoYo.with(Techniques.FadeInUp)
                        .duration(500)
                        .playOn(convertView);
                animateChatRow = false;
            }
        }


        return convertView;
    }

}
