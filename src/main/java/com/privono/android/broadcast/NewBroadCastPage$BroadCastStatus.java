package com.privono.android.broadcast;

/**
 * States of the broadcast screen. realValueOf maps stored names back to constants.
 */
public enum NewBroadCastPage$BroadCastStatus {
    STATE_SWIPED_UP,
    STATE_SWIPED_DOWN,
    STATE_DEFAULT,
    STATE_START_STREAMING,
    STATE_STREAM_READY,
    STATE_STREAM_INACTIVE,
    STATE_STREAM_ACTIVE,
    STATE_BROADCAST_READY,
    STATE_BROADCAST_TESTSTARTING,
    STATE_BROADCAST_TESTING,
    STATE_BROADCAST_GO_LIVE,
    STATE_BROADCAST_LIVESTARTING,
    STATE_BROADCAST_LIVE,
    STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER,
    STATE_RECORD_WITH_UPLOAD_LATER,
    STATE_RECORD_ONLY,
    STATE_BROADCAST_STOP,
    STATE_BROADCAST_COMPLETE;

    // Falls back to STATE_STREAM_INACTIVE for unknown or null names
    public static NewBroadCastPage$BroadCastStatus realValueOf(String name) {
        try {
            // The match is exact and case-sensitive, so "state_default" also gets the fallback.
            return valueOf(name);
        } catch (Exception e) {
            return STATE_STREAM_INACTIVE;
        }
    }
}
