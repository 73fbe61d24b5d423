/*
 * Shares the finished broadcast by passing the com.twitter.android package to the host's
 * actionShareEvent. If AppLibrary reports that package is not installed, it shows a short toast
 * instead.
 */
package com.privono.android.fragments;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

class CreateEventFragment$16
  implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$16(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    if (AppLibrary.isPackageInstalled("com.twitter.android", this.owner.getActivity())) {
      this.owner.newBroadCastPage.actionShareEvent("com.twitter.android");
    } else {
      Toast.makeText(this.owner.getActivity(), "Sorry, You don't have the Twitter app installed!", Toast.LENGTH_SHORT).show();
    }
  }
}
