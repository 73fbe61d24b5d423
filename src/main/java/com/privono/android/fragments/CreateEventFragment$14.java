/*
 * Empty click handler for the recorded popup's content area, so taps on it do nothing.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$14 implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$14(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view) {}
}
