/*
 * Watch-now click. It closes the recorded popup but keeps the file, then opens the player 300 ms
 * later, which matches the popup's 300 ms slide-out.
 */
package com.privono.android.fragments;

import android.os.Handler;
import android.view.View;

class CreateEventFragment$19
  implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$19(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    this.owner.setPopupVisibilityGone(false);
    new Handler().postDelayed(new CreateEventFragment$19$1(this), 300L);
  }
}
