package com.privono.android.data;

import java.io.Serializable;

/**
 * The channel an event streams to. Two details are equal when their ids are.
 */
public class ChannelDetails implements Serializable {
    private final String id;

    public ChannelDetails(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChannelDetails && String.valueOf(id).equals(String.valueOf(((ChannelDetails) other).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
