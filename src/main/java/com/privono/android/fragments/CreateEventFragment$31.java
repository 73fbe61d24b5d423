/*
 * Infinite-scroll listener for the popular list. It loads more only when popular cards are shown
 * and adds the loading footer once. It then asks for the next event_status "2" page: a nearby page
 * when location is toggled on, or a random page otherwise.
 */
package com.privono.android.fragments;

import com.privono.android.util.AppLibrary;
import com.privono.android.util.InfiniteScrollListener;

class CreateEventFragment$31
  extends InfiniteScrollListener
{
  final CreateEventFragment owner;

  CreateEventFragment$31(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onLoadMore(int page, int totalItems)
  {
    // An empty popular list is left to setUpEventListPopular, so scrolling it requests nothing.
    if (this.owner.cardItemsPopular.size() > 0)
    {
      if (this.owner.lvEventListPopular.getFooterViewsCount() == 0) {
        this.owner.lvEventListPopular.addFooterView(this.owner.footerView);
      }
      AppLibrary.log_d("CreateEventFragment", "Load More Popular Events ,Page number - " + page + ",TotalItems - " + totalItems);
      
      if(this.owner.newBroadCastPage.getLocationTogglePressed()){
        this.owner.getMobileDashboardEventsNearBy("near", "2", this.owner.newBroadCastPage.getLatitude(), this.owner.newBroadCastPage.getLongitude());
      } else {
        this.owner.getMobileDashboardEvents("random", "2");
      }
    }
  }
}
