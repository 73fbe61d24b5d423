/*
 * Toggles nearby mode from the location icon. Turning it off resets the host's location to its
 * default, stores isLocationEnabled as false and reloads both lists at once. Turning it on either
 * asks the host to check GPS or starts location updates, and then reloads both lists 1000 ms
 * later.
 */
package com.privono.android.fragments;

import android.os.Handler;
import android.view.View;

import com.privono.android.R;

class CreateEventFragment$33 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$33(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        if (this.owner.newBroadCastPage.getLocationTogglePressed()) {
            this.owner.ivNearbyToggle.setImageResource(R.drawable.ic_location_disabled);
            this.owner.newBroadCastPage.setLocationTogglePressed(false);
            this.owner.newBroadCastPage.setDefaultLocation();
            // Only the off path writes isLocationEnabled; the on path leaves the stored value as
            // it is.
            this.owner.preferences.edit().putBoolean("isLocationEnabled", false).commit();
            this.owner.setUpEventListLive();
            this.owner.setUpEventListPopular();
            return;
        }

        this.owner.ivNearbyToggle.setImageResource(R.drawable.ic_location_enabled);
        this.owner.newBroadCastPage.setLocationTogglePressed(true);
        if (!this.owner.newBroadCastPage.isGpsEnabled()) {
            this.owner.newBroadCastPage.checkGpsEnabled();
        }
        else {
            this.owner.newBroadCastPage.startLocationUpdates();
        }
        new Handler().postDelayed(new CreateEventFragment$33$1(this), 1000L);
    }
}
