/*
 * Opens YoutubePlayerActivity for a tapped live card, passing its SID, user id and thumbnail URL.
 */
package com.privono.android.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privono.android.activities.YoutubePlayerActivity;

class CreateEventFragment$4
  implements AdapterView.OnItemClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$4(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    Intent intent = new Intent(this.owner.getActivity(), YoutubePlayerActivity.class);
    // position is used directly as an index into cardItems. cardItems is the same list the live
    // adapter was built from in setUpEventListLive.
    intent.putExtra("event_sid", this.owner.cardItems.get(position).getCardSID());
    intent.putExtra("event_userid", this.owner.cardItems.get(position).getUserId());
    intent.putExtra("event_thumbnail", this.owner.cardItems.get(position).getIvThumbnailUrl());
    this.owner.startActivity(intent);
  }
}
