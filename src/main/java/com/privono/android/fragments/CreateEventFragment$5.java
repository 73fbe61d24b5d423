/*
 * Opens YoutubePlayerActivity for a tapped popular card, passing its SID, user id and thumbnail
 * URL.
 */
package com.privono.android.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privono.android.activities.YoutubePlayerActivity;

class CreateEventFragment$5
  implements AdapterView.OnItemClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$5(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    Intent intent = new Intent(this.owner.getActivity(), YoutubePlayerActivity.class);
    // position is used directly as an index into cardItemsPopular. cardItemsPopular is the list
    // the popular adapter was built from in setUpEventListPopular.
    intent.putExtra("event_sid", this.owner.cardItemsPopular.get(position).getCardSID());
    intent.putExtra("event_userid", this.owner.cardItemsPopular.get(position).getUserId());
    intent.putExtra("event_thumbnail", this.owner.cardItemsPopular.get(position).getIvThumbnailUrl());
    this.owner.startActivity(intent);
  }
}
