/*
 * Live tab click, the mirror of the popular tab. If the live tab is not selected, it shows the
 * nearby separator, dims the popular label, shows the live list and loads it only if it is empty.
 */
package com.privono.android.fragments;

import android.graphics.Color;
import android.view.View;

class CreateEventFragment$35 implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$35(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    if (this.owner.nearbySeparator.getVisibility() == View.INVISIBLE)
    {
      this.owner.nearbySeparator.setVisibility(View.VISIBLE);
      this.owner.tvNearby.setTextColor(Color.WHITE);
      this.owner.tvPopular.setTextColor(Color.parseColor("#66FFFFFF"));
      this.owner.popularSeparator.setVisibility(View.INVISIBLE);
      // Unlike the popular tab, it leaves noContentImageView as it is.
      this.owner.swipeContainerPopular.setVisibility(View.GONE);
      this.owner.swipeContainerLive.setVisibility(View.VISIBLE);
      if (this.owner.cardItems.size() <= 0) {
        this.owner.setUpEventListLive();
      }
    }
  }
}
