/*
 * A ValueCallback whose onReceiveValue ignores the value it receives. The fragment holds one in
 * its callback field.
 */
package com.privono.android.fragments;

import android.webkit.ValueCallback;

class CreateEventFragment$26
  implements ValueCallback
{
  final CreateEventFragment owner;

  CreateEventFragment$26(CreateEventFragment fragment)
  {
    this.owner = fragment;
  }
  
  public void onReceiveValue(Object value) {}
}
