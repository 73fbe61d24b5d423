/*
 * Handles the cancel button of the enable-live-streaming popup. It sends an AppsFlyer registration
 * event with af_success "false", hides the popup and its dimming shadow, and opens NewIntroLogin
 * with the startEnableLiveStream extra set to true.
 */
package com.privono.android.fragments;

import android.content.Intent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.privono.android.NewIntroLogin;

import java.util.HashMap;
import java.util.Map;

class CreateEventFragment$12 implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$12(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    Map<String, Object> eventValue = new HashMap<>();
    eventValue.put("af_success", "false");
    AppsFlyerLib.trackEvent(this.owner.getActivity(), "af_complete_registration", eventValue);
    this.owner.enableLiveStreamPopup.setVisibility(View.GONE);
    this.owner.shadowLayout.setVisibility(View.GONE);
    Intent intent = new Intent(this.owner.getActivity(), NewIntroLogin.class);
    intent.putExtra("startEnableLiveStream", true);
    this.owner.startActivity(intent);
  }
}
