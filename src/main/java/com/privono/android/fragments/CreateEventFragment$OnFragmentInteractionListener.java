/*
 * The host activity must implement this. onButtonPressed passes it the SocialFragment to show.
 */
package com.privono.android.fragments;

import android.support.v4.app.Fragment;

public abstract interface CreateEventFragment$OnFragmentInteractionListener {
    public abstract void onFragmentInteraction(Fragment fragment);
}
