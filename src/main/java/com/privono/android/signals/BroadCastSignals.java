/*
 * Defines the event objects passed around the app's event bus, all under one common base type so a
 * single handler taking BaseSignal can receive every kind. Most are plain markers or carry one
 * value fixed at construction. RestartBroadCastSignal is the exception: it has a required part
 * given to its constructor and an optional part added afterwards through setOtherParams.
 */
package com.privono.android.signals;

import com.privono.android.broadcast.BroadCastPage;
import com.privono.android.broadcast.FilterManager;
import com.privono.android.broadcast.NewBroadCastPage;

/**
 * Signals posted on ILiveApp.getEventBus() and received by BaseActivity.onEvent(BaseSignal).
 */
public class BroadCastSignals {

    /**
     * Common supertype: receivers declare this type and tell the signals apart by their subclass.
     */
    public static class BaseSignal {
    }

    /** The camera preview is running; filters can be offered. */
    public static class CameraPreviewStartedSignal extends BaseSignal {
    }

    /** The streaming controller failed. */
    public static class ErrorSignal extends BaseSignal {
    }

    /**
     * Carries the FilterManager the receiver should switch to; it may be null if the sender passes
     * none.
     */
    public static class FilterChangeSignal extends BaseSignal {
        private final FilterManager filter;

        public FilterChangeSignal(FilterManager filter) {
            this.filter = filter;
        }

        public FilterManager getFilter() {
            return filter;
        }
    }

    /**
     * Carries a session id as an opaque string, exactly as the sender gave it.
     */
    public static class SessionAccessSignal extends BaseSignal {
        private final String sessionId;

        public SessionAccessSignal(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /** Restart the stream with another quality and/or the other camera. */
    public static class RestartBroadCastSignal extends BaseSignal {
        private final String quality;
        private final boolean changeCamera;
        /**
         * These two fields are not final and stay null until setOtherParams is called, so a
         * receiver must handle null for both.
         */
        private String streamKey;
        private String streamFormat;

        public RestartBroadCastSignal(String quality, boolean changeCamera) {
            this.quality = quality;
            this.changeCamera = changeCamera;
        }

        /**
         * Optional second step after construction; it sets both values together, and a second call
         * replaces both.
         */
        public void setOtherParams(String streamKey, String streamFormat) {
            this.streamKey = streamKey;
            this.streamFormat = streamFormat;
        }

        public String getQuality() {
            return quality;
        }

        public boolean isChangeCamera() {
            return changeCamera;
        }

        public String getStreamKey() {
            return streamKey;
        }

        public String getStreamFormat() {
            return streamFormat;
        }
    }

    /** Result of the speed test: the stream format to use, or null when skipped or failed. */
    public static class SpeedTestResults extends BaseSignal {
        private final String format;

        public SpeedTestResults(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    /**
     * Wraps a status from BroadCastPage; NewBroadCastStatus1 below does the same for
     * NewBroadCastPage, so each page's receivers can tell its status by signal class.
     */
    public static class NewBroadCastStatus extends BaseSignal {
        private final BroadCastPage.BroadCastStatus status;

        public NewBroadCastStatus(BroadCastPage.BroadCastStatus status) {
            this.status = status;
        }

        public BroadCastPage.BroadCastStatus getStatus() {
            return status;
        }
    }

    public static class NewBroadCastStatus1 extends BaseSignal {
        private final NewBroadCastPage.BroadCastStatus status;

        public NewBroadCastStatus1(NewBroadCastPage.BroadCastStatus status) {
            this.status = status;
        }

        public NewBroadCastPage.BroadCastStatus getStatus() {
            return status;
        }
    }
}
