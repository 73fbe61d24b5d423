/*
 * Receives each page of events requested by getMobileDashboardEvents or
 * getMobileDashboardEventsNearBy and decides what the lists show. When the live tab is selected
 * and the page is empty, a nearby search widens nearbyDistance and fetches again. Other empty
 * cases show an empty-state message or drop the paging footer. Returned events become cards
 * through setCardItem. Only a successful request changes anything.
 */
package com.privono.android.fragments;

import android.view.View;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.data.EventDetails;
import com.privono.android.util.AppLibrary;

import java.util.ArrayList;

class CreateEventFragment$28 implements RequestManager.OnRequestFinishCallback {
    final CreateEventFragment owner;

    CreateEventFragment$28(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    /**
     * When success is true, response is expected to be a list of EventDetails, and it is cast
     * without a check.
     */
    public void onBindParams(boolean success, Object response) {
        AppLibrary.log_i("CreateEventFragment", "mobileDashboardEvents response: " + success + " : " + response);
        if (success) {
            AppLibrary.log_i("CreateEventFragment", "mobileDashboardEvents success Response: " + response.toString());
            ArrayList<?> events = (ArrayList) response;
            // The order of these branches matters. The first three need the live tab
            // (nearbySeparator visible) and an empty page, and they split on whether location is
            // toggled on and whether cards are already shown.
            if ((this.owner.nearbySeparator.getVisibility() == View.VISIBLE) && (events.size() == 0) && (this.owner.newBroadCastPage.getLocationTogglePressed())) {
                // Widen the search radius step by step before giving up
                if (this.owner.nearbyDistance.equals("1000")) {
                    // Example: a nearby search at 1000 that finds nothing retries at 10000, then
                    // at 100000. Each retry goes through swipeToRefreshMethod, which clears the
                    // live list and fetches it with the new distance.
                    this.owner.nearbyDistance = "10000";
                    AppLibrary.log_d("CreateEventFragment", "Searching for radius 10000 kms");
                    this.owner.noContentImageView.setVisibility(View.GONE);
                    this.owner.swipeToRefreshMethod();
                } else if (this.owner.nearbyDistance.equals("10000")) {
                    this.owner.nearbyDistance = "100000";
                    AppLibrary.log_d("CreateEventFragment", "Searching for radius 100000 kms");
                    this.owner.noContentImageView.setVisibility(View.GONE);
                    this.owner.swipeToRefreshMethod();
                } else if ((this.owner.nearbyDistance.equals("100000")) && (this.owner.cardItems.size() == 0)) {
                    // The nearby empty-state message appears only when the widest radius has still
                    // produced no cards at all.
                    AppLibrary.log_d("CreateEventFragment", "No Nearby Events found");
                    if (this.owner.lvEventListLive.getFooterViewsCount() > 0) {
                        this.owner.lvEventListLive.removeFooterView(this.owner.footerView);
                    }
                    this.owner.noContentTextView.setText("No one is Live around you");
                    this.owner.noContentImageView.setVisibility(View.VISIBLE);
                } else if (this.owner.lvEventListLive.getFooterViewsCount() > 0) {
                    // At the widest radius with cards shown, an empty page ends the list.
                    this.owner.lvEventListLive.removeFooterView(this.owner.footerView);
                }
            } else if ((this.owner.nearbySeparator.getVisibility() == View.VISIBLE) && (this.owner.cardItems.size() == 0) && (events.size() == 0) && (!this.owner.newBroadCastPage.getLocationTogglePressed())) {
                // Location is off, no cards are shown and the page is empty, so the generic empty
                // state appears and the footer is dropped.
                AppLibrary.log_d("CreateEventFragment", "No Events found");
                if (this.owner.lvEventListLive.getFooterViewsCount() > 0) {
                    this.owner.lvEventListLive.removeFooterView(this.owner.footerView);
                }
                this.owner.noContentTextView.setText("No one is Live now");
                this.owner.noContentImageView.setVisibility(View.VISIBLE);
            } else if ((this.owner.nearbySeparator.getVisibility() == View.VISIBLE) && (this.owner.cardItems.size() != 0) && (events.size() == 0) && (!this.owner.newBroadCastPage.getLocationTogglePressed())) {
                // Location is off and cards are already shown, so an empty page just ends paging
                // by removing the footer.
                this.owner.noContentImageView.setVisibility(View.GONE);
                if (this.owner.lvEventListLive.getFooterViewsCount() > 0) {
                    this.owner.lvEventListLive.removeFooterView(this.owner.footerView);
                }
            } else if (events.size() != 0) {
                // setCardItem files each event by its status, so a page fetched for one tab can
                // add cards to both lists.
                if (this.owner.popularSeparator.getVisibility() == View.VISIBLE) {
                    this.owner.noContentImageView.setVisibility(View.GONE);
                }
                for (int i = 0; i < events.size(); i++) {
                    this.owner.setCardItem((EventDetails) events.get(i));
                }
                this.owner.mpopularListener.loading = false;
                this.owner.mliveListener.loading = false;
            } else if (events.size() == 0 && this.owner.lvEventListPopular.getFooterViewsCount() > 0) {
                // An empty page on the popular side removes the footer from the popular list.
                this.owner.lvEventListPopular.removeFooterView(this.owner.footerView);
            }
            // This runs for every successful reply, so the full-screen loader and both
            // pull-to-refresh spinners stop whichever branch was taken.
            this.owner.rlListviewLoader.setVisibility(View.GONE);
            this.owner.swipeContainerLive.setRefreshing(false);
            this.owner.swipeContainerPopular.setRefreshing(false);
        }
    }

    public boolean isDestroyed() {
        return this.owner.isDestroyed;
    }
}
