/*
 * Shares the finished broadcast by passing "email" to the host's actionShareEvent, with no check
 * for an installed app.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$18
  implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$18(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    this.owner.newBroadCastPage.actionShareEvent("email");
  }
}
