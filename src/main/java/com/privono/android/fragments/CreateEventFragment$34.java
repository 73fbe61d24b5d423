/*
 * Popular tab click, which acts only when that tab is not already selected. It shows the popular
 * separator, makes the label white, switches to the popular list and hides the empty view. It
 * fetches popular events only when none are loaded.
 */
package com.privono.android.fragments;

import android.graphics.Color;
import android.view.View;

class CreateEventFragment$34 implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$34(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    // The separators' visibility is the only record of which tab is selected. swipeToRefreshMethod
    // and the page requests read it too.
    if (this.owner.popularSeparator.getVisibility() == View.INVISIBLE)
    {
      this.owner.popularSeparator.setVisibility(View.VISIBLE);
      this.owner.tvPopular.setTextColor(Color.WHITE);
      // 0x66 alpha is 102/255, about 40%, which dims the other tab.
      this.owner.tvNearby.setTextColor(Color.parseColor("#66FFFFFF"));
      this.owner.nearbySeparator.setVisibility(View.INVISIBLE);
      this.owner.swipeContainerPopular.setVisibility(View.VISIBLE);
      this.owner.swipeContainerLive.setVisibility(View.GONE);
      this.owner.noContentImageView.setVisibility(View.GONE);
      if (this.owner.cardItemsPopular.size() <= 0) {
        this.owner.setUpEventListPopular();
      }
    }
  }
}
