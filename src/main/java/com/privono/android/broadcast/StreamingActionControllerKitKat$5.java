/*
 * Estimates device movement from linear-acceleration readings and changes the focus behaviour when
 * movement starts or stops. Each reading is high-pass filtered, integrated over the time since the
 * previous event into a velocity, filtered again and reduced to a speed. Rising above
 * VEL_HIGH_THRESHOLD while still posts mSmoothFocusRunnable. Falling below VEL_LOW_THRESHOLD while
 * moving posts mSharpOnceFocusRunnable. Both are posted 300 ms later on mSensorHandler. The moving
 * flag is the static mMoving and the filter state lives in controller fields, so both carry over
 * from one event to the next.
 */
package com.privono.android.broadcast;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class StreamingActionControllerKitKat$5
  implements SensorEventListener
{
  final StreamingActionControllerKitKat controller;

  StreamingActionControllerKitKat$5(StreamingActionControllerKitKat controller)
  {
    this.controller = controller;
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {}
  
  @Override
  public void onSensorChanged(SensorEvent event)
  {
    // Starts from the shared flag so the moving state survives between events.
    boolean moving = StreamingActionControllerKitKat.mMoving;
    // Events from other sensor types are ignored.
    if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)
    {
      this.controller.mCurrTimeStamp = event.timestamp;
      this.controller.mLinearAcceleration = event.values.clone();
      // low-pass filter the readings and subtract the slowly changing part
      this.controller.gravity[0] = (event.values[0] * 0.45F + 0.55F * this.controller.gravity[0]);
      this.controller.gravity[1] = (event.values[1] * 0.45F + 0.55F * this.controller.gravity[1]);
      this.controller.gravity[2] = (event.values[2] * 0.45F + 0.55F * this.controller.gravity[2]);
      // gravity is a running average, and subtracting it leaves only changes. For example, with
      // gravity at 0, a steady reading of 1.0 gives 0.55, then about 0.30, then about 0.17, so a
      // constant offset fades away.
      this.controller.mLinearAcceleration[0] = (event.values[0] - this.controller.gravity[0]);
      this.controller.mLinearAcceleration[1] = (event.values[1] - this.controller.gravity[1]);
      this.controller.mLinearAcceleration[2] = (event.values[2] - this.controller.gravity[2]);
      // integrate acceleration over the elapsed time into a velocity
      this.controller.mRawVel[0] += 1.0E-006F * (this.controller.mLinearAcceleration[0] * (float)(this.controller.mCurrTimeStamp - this.controller.mPrevTimeStamp));
      // SensorEvent timestamps are in nanoseconds, so the 1e-6 factor turns the gap into
      // milliseconds. A 20 ms gap (20,000,000 ns) at 0.5 adds 10 to the velocity.
      this.controller.mRawVel[1] += 1.0E-006F * (this.controller.mLinearAcceleration[1] * (float)(this.controller.mCurrTimeStamp - this.controller.mPrevTimeStamp));
      this.controller.mRawVel[2] += 1.0E-006F * (this.controller.mLinearAcceleration[2] * (float)(this.controller.mCurrTimeStamp - this.controller.mPrevTimeStamp));
      // Storing the timestamp makes the next interval count from this event.
      this.controller.mPrevTimeStamp = this.controller.mCurrTimeStamp;
      // The same 0.45/0.55 filter on the velocity removes its slow drift before the speed is
      // taken.
      this.controller.velGravity[0] = (0.45F * this.controller.mRawVel[0] + 0.55F * this.controller.velGravity[0]);
      this.controller.velGravity[1] = (0.45F * this.controller.mRawVel[1] + 0.55F * this.controller.velGravity[1]);
      this.controller.velGravity[2] = (0.45F * this.controller.mRawVel[2] + 0.55F * this.controller.velGravity[2]);
      this.controller.mVel[0] = (this.controller.mRawVel[0] - this.controller.velGravity[0]);
      this.controller.mVel[1] = (this.controller.mRawVel[1] - this.controller.velGravity[1]);
      this.controller.mVel[2] = (this.controller.mRawVel[2] - this.controller.velGravity[2]);
      // When the absolute accelerations add up to less than 0.3 (for example 0.1 + 0.1 + 0.05 =
      // 0.25), the device counts as still. Both velocity arrays are then zeroed, so drift from
      // integration does not build up.
      if (Math.abs(this.controller.mLinearAcceleration[0]) + Math.abs(this.controller.mLinearAcceleration[1]) + Math.abs(this.controller.mLinearAcceleration[2]) < 0.3F)
      {
        this.controller.mVel[0] = 0.0F;
        this.controller.mRawVel[0] = 0.0F;
        this.controller.mVel[1] = 0.0F;
        this.controller.mRawVel[1] = 0.0F;
        this.controller.mVel[2] = 0.0F;
        this.controller.mRawVel[2] = 0.0F;
      }
      // Speed is the Euclidean length of the filtered velocity.
      float speed = (float)Math.sqrt(this.controller.mVel[0] * this.controller.mVel[0] + this.controller.mVel[1] * this.controller.mVel[1] + this.controller.mVel[2] * this.controller.mVel[2]);
      // Two thresholds give hysteresis: while the speed is between the low and high values, the
      // state stays as it was.
      if (speed > this.controller.VEL_HIGH_THRESHOLD)
      {
        if (!moving)
        {
          // All pending callbacks are cleared first, so only the latest focus change runs after
          // 300 ms. A quick move followed by a stop cancels the earlier one.
          this.controller.mSensorHandler.removeCallbacksAndMessages(null);
          this.controller.mSensorHandler.postDelayed(this.controller.mSmoothFocusRunnable, 300L);
          // VEL_HIGH_THRESHOLD is reset to its default each time movement starts.
          this.controller.VEL_HIGH_THRESHOLD = this.controller.DEFAULT_VEL_HIGH_THRESHOLD;
          moving = true;
        }
      }
      else if ((moving) && (speed < this.controller.VEL_LOW_THRESHOLD))
      {
        this.controller.mSensorHandler.removeCallbacksAndMessages(null);
        this.controller.mSensorHandler.postDelayed(this.controller.mSharpOnceFocusRunnable, 300L);
        moving = false;
      }
      StreamingActionControllerKitKat.mMoving = moving;
    }
  }
}
