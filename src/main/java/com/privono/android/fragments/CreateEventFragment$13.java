/*
 * Empty click handler for the recorded popup's transparent backdrop, so taps on it do nothing.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$13 implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$13(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view) {}
}
