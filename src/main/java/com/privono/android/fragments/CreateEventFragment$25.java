package com.privono.android.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privono.android.activities.UserProfileActivity;
import com.privono.android.util.AppLibrary;

class CreateEventFragment$25
  implements AdapterView.OnItemSelectedListener
{
  final CreateEventFragment owner;

  CreateEventFragment$25(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
  {
    // The first selection is fired when the spinner is set up, not by the user
    if (this.owner.firstClick) {
      if (position == 0)
      {
        AppLibrary.log_d("CreateEventFragment", "User Profile");
        Intent intent = new Intent(this.owner.getActivity(), UserProfileActivity.class);
        this.owner.startActivity(intent);
      }
      else if (position == 1)
      {
        AppLibrary.log_d("CreateEventFragment", "Logging out..");
        this.owner.logout();
      }
    }
    // Set after the check, so only the setup call is skipped. Position 0 opens the profile and 1
    // logs out, matching the order of settingsItems.
    this.owner.firstClick = true;
  }
  
  public void onNothingSelected(AdapterView<?> adapterView) {}
}
