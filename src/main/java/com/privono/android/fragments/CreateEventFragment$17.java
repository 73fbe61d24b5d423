/*
 * Shares the finished broadcast by passing the com.whatsapp package to the host's
 * actionShareEvent. If AppLibrary reports that package is not installed, it shows a short toast
 * instead.
 */
package com.privono.android.fragments;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

class CreateEventFragment$17
  implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$17(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    if (AppLibrary.isPackageInstalled("com.whatsapp", this.owner.getActivity())) {
      this.owner.newBroadCastPage.actionShareEvent("com.whatsapp");
    } else {
      Toast.makeText(this.owner.getActivity(), "Sorry, You don't have Whatsapp installed!", Toast.LENGTH_SHORT).show();
    }
  }
}
