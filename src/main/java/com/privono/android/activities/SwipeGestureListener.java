/*
 * Turns flings into swipe calls on YoutubePlayerActivity.OnSwipeTouchListener, choosing one of
 * four directions from the axis that moved more. Scrolls are claimed, long presses are only
 * logged, and onDown returns false.
 */
package com.privono.android.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.privono.android.util.AppLibrary;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final YoutubePlayerActivity.OnSwipeTouchListener touchListener;
	
	SwipeGestureListener( YoutubePlayerActivity.OnSwipeTouchListener listener ){
		touchListener = listener;
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e)
	{
		AppLibrary.log_d( "YoutubePlayerActivity","long pressed");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	                        float distanceY)
	{
		return true;
	}

	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ){
		boolean result = false;
		try{
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// Ties go to the vertical branch. For example, a fling from (100, 200) to (160, 210)
			// at velocityX 800 gives diffX 60 against diffY 10; both values pass the threshold of
			// 5 and diffX is positive, so onSwipeRight is called.
			if( Math.abs( diffX ) > Math.abs( diffY ) ){
				if( Math.abs( diffX ) > 5 && Math.abs( velocityX ) > 5 ){
					if( diffX > 0 ){
						touchListener.onSwipeRight();
					} else{
						touchListener.onSwipeLeft();
					}
				}
			} else{
				if( Math.abs( diffY ) > 5 && Math.abs( velocityY ) > 5 ){
					if( diffY > 0 ){
						touchListener.onSwipeBottom();
					} else{
						touchListener.onSwipeTop();
					}
				}
			}
			// Set to true even when the move is under a threshold of 5 and no swipe is called;
			// only an exception, such as one from a null e1, leaves it false.
			result = true;
		} catch( Exception exception ){
			exception.printStackTrace();
		}
		return result;
	}
}
