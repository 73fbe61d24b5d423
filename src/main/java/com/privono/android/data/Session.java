package com.privono.android.data;

import java.io.Serializable;

/**
 * One session of an event: its stream, short link id, format and state. status 1 is live, 2 is
 * complete; mode is the broadcast's state (ready, testing, live, complete).
 */
public class Session implements Serializable {
    private String stream;
    private String shortURL;
    private String format;
    private String mode;
    private int status;
    private String liveOn;
    private String fromTime;
    private String toTime;
    private long timeDiff;

    public String getStream() { return stream; }
    public void setStream(String stream) { this.stream = stream; }
    public String getShortURL() { return shortURL; }
    public void setShortURL(String shortURL) { this.shortURL = shortURL; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getLiveOn() { return liveOn; }
    public void setLiveOn(String liveOn) { this.liveOn = liveOn; }
    public String getFromTime() { return fromTime; }
    public void setFromTime(String fromTime) { this.fromTime = fromTime; }
    public String getToTime() { return toTime; }
    public void setToTime(String toTime) { this.toTime = toTime; }
    public long getTimeDiff() { return timeDiff; }
    public void setTimeDiff(long timeDiff) { this.timeDiff = timeDiff; }
}
