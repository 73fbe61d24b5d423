/*
 * Lists JoinedUser contacts as rows built entirely in code, each a horizontal LinearLayout holding
 * a round avatar and the full name. getView builds a row and its holder only when no recycled view
 * is offered, keeps the holder in the row's tag, then binds the contact at that position through
 * it.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;
import com.privono.android.R;
import com.privono.android.data.JoinedUser;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Contacts as rows of avatar and name; ContactListViewHolder keeps a row's views.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Context context;
    private final List<JoinedUser> contacts;

    public ContactListAdapter(Context context, List<JoinedUser> contacts) {
        this.context = context;
        // The list is kept by reference, so a caller that changes it must call
        // notifyDataSetChanged for the rows to follow.
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a contact when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            // This padding and the 96 by 96 avatar size below are raw pixels, not dp.
            row.setPadding(16, 8, 16, 8);
            holder = new ContactListViewHolder(this);
            holder.avatar = new CircularImageView(context);
            holder.nameText = new TextView(context);
            holder.nameText.setPadding(16, 0, 0, 0);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(96, 96));
            row.addView(holder.nameText);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ContactListViewHolder) convertView.getTag();
        }
        JoinedUser contact = contacts.get(position);
        holder.nameText.setText(contact.getFullName());
        // Null and empty URLs skip Picasso; for a real URL the default avatar shows until the
        // image arrives.
        if (contact.getPictureUrl() == null || contact.getPictureUrl().isEmpty()) {
            holder.avatar.setImageResource(R.drawable.defaultavatar);
        } else {
            Picasso.with(context).load(contact.getPictureUrl()).placeholder(R.drawable.defaultavatar).into(holder.avatar);
        }
        return convertView;
    }
}
