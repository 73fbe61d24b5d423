/*
 * Keeps video timestamps in step with audio by measuring the gap between the latest audio and
 * video times and, once per log interval, folding the smallest gap seen into a video offset. Audio
 * times pass through unchanged, while video times get the offset added and are forced to increase
 * strictly. Both adjust methods update the shared times and then call updateShift, so every frame
 * of either kind is measured.
 */
package com.privono.android.broadcast;

import com.privono.android.util.AppLibrary;

class AvSyncTimestamper {
    private static final String TAG = "StreamingActionControllerLegacy";

    /**
     * Starts at zero, which no gap's magnitude can be below, so gaps only count after the first
     * enabled log pass sets it to shiftStepMs.
     */
    private long minShift;
    private long videoShift;
    private boolean enabled;
    private long audioTime;
    private long videoTime;
    private long logIntervalMs;
    private long shiftThresholdMs;
    private long shiftStepMs;
    private long nextLogTime;
    private long lastOutput;
    final StreamingActionControllerLegacy legacy;

    private void updateShift()
    {
        // Gap left after the current correction: with audio 10400, video 10000 and videoShift 400
        // it is 0.
        long shift = audioTime - videoTime - videoShift;
        if (enabled && Math.abs(shift) < Math.abs(minShift))
            minShift = shift;
        long now = System.currentTimeMillis();
        if (now>= nextLogTime) {
            nextLogTime = now + logIntervalMs;
            if (enabled) {
                AppLibrary.log_d(TAG,"Min shift="+minShift);
                // The shift changes only when the smallest gap exceeds 300 and some gap under 1000
                // was seen. For example, audio 10400 against video 10000 with no shift gives 400,
                // so videoShift becomes 400; a gap that then grows to 800 adds another 400.
                if (Math.abs(minShift) > shiftThresholdMs && Math.abs(minShift) < shiftStepMs) {
                    videoShift += minShift;
                    AppLibrary.log_d(TAG,"Video shift="+videoShift);
                }
                // Resetting to 1000 means a pass with no gap under 1000 leaves videoShift alone.
                minShift = shiftStepMs;
            }
        }
    }

    public long adjustAudioTime(long audioTimeStamp)
    {
        audioTime = audioTimeStamp;
        updateShift();
        // Set after updateShift, so the first audio call is not measured.
        enabled = true;
        return audioTimeStamp;
    }

    public long adjustVideoTime(long videoTimeStamp)
    {
        videoTime = videoTimeStamp;
        updateShift();
        long out = videoTimeStamp + videoShift;
        // If a shift change would make output go backwards, e.g. lastOutput 5000 and out 4990, out
        // becomes 5001.
        if (out <= lastOutput)
            out = lastOutput+1;
        lastOutput = out;
        return out;
    }

    AvSyncTimestamper(StreamingActionControllerLegacy c) {
        legacy = c;
        logIntervalMs = 5000;
        shiftThresholdMs = 300;
        shiftStepMs = 1000;
    }
}
