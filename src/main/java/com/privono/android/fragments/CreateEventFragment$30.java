/*
 * Infinite-scroll listener for the live list. It loads more only when cards are already shown and
 * adds the loading footer once. It then asks for the next event_status "1" page: a nearby page
 * using the host's coordinates when location is toggled on, or a random page otherwise.
 */
package com.privono.android.fragments;

import com.privono.android.util.AppLibrary;
import com.privono.android.util.InfiniteScrollListener;

class CreateEventFragment$30
    extends InfiniteScrollListener {
    final CreateEventFragment owner;

    CreateEventFragment$30(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onLoadMore(int page, int totalItems) {
        if (this.owner.cardItems.size() > 0) {
            if (this.owner.lvEventListLive.getFooterViewsCount() == 0) {
                this.owner.lvEventListLive.addFooterView(this.owner.footerView);
            }
            // page and totalItems are only logged. The request continues from the last card's id,
            // which is sent as lastId.
            AppLibrary.log_d("CreateEventFragment", "Load More Live Events ,Page number - " + page + ",TotalItems - " + totalItems);

            if(this.owner.newBroadCastPage.getLocationTogglePressed()){
                this.owner.getMobileDashboardEventsNearBy("near", "1", this.owner.newBroadCastPage.getLatitude(), this.owner.newBroadCastPage.getLongitude());
            } else {
                this.owner.getMobileDashboardEvents("random", "1");
            }
        }
    }
}
