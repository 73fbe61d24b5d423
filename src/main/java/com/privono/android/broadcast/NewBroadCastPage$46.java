/*
 * Runnable that pushes the page's isLocationTogglePressed value to a given SocialFragment when
 * run.
 */
package com.privono.android.broadcast;

import com.privono.android.fragments.SocialFragment;

class NewBroadCastPage$46 implements Runnable {
    NewBroadCastPage$46(NewBroadCastPage page, SocialFragment fragment) {
        this.page = page;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fragment may be null or no longer visible by the time this runs, and in either case
        // nothing is updated.
        if(this.fragment != null && this.fragment.isVisible()) {
            this.fragment.updateLocationToggle(this.page.isLocationTogglePressed);
        }

    }

    final SocialFragment fragment;
    final NewBroadCastPage page;
}
