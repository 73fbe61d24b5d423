/*
 * Holds one contact row's name text and circular avatar, with the ContactListAdapter given at
 * construction.
 */
package com.privono.android.adapters;

import android.widget.TextView;

import com.pkmmte.view.CircularImageView;

class ContactListViewHolder {
    TextView nameText;
    CircularImageView avatar;
    final ContactListAdapter outerAdapter;
    ContactListViewHolder(ContactListAdapter adpt){outerAdapter=adpt;}
}
