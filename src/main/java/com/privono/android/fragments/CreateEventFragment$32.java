/*
 * When the info icon is tapped, opens FollowStreamersActivity with no extras. The fragment itself
 * does not change.
 */
package com.privono.android.fragments;

import android.content.Intent;
import android.view.View;

import com.privono.android.activities.FollowStreamersActivity;

class CreateEventFragment$32 implements View.OnClickListener
{
  final CreateEventFragment owner;

  CreateEventFragment$32(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onClick(View view)
  {
    Intent intent = new Intent(this.owner.getActivity(), FollowStreamersActivity.class);
    this.owner.startActivity(intent);
  }
}
