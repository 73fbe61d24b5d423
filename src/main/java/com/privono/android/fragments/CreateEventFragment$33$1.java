/*
 * Runs 1000 ms after location is switched on and reloads both lists with the coordinates the host
 * has by then.
 */
package com.privono.android.fragments;

class CreateEventFragment$33$1 implements Runnable
{
  final CreateEventFragment$33 parent;

  CreateEventFragment$33$1(CreateEventFragment$33 listener)
  {
    this.parent = listener;
  }
  
  public void run()
  {
    this.parent.owner.setUpEventListLive();
    this.parent.owner.setUpEventListPopular();
  }
}
