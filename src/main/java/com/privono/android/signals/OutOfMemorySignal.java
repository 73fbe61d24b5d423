package com.privono.android.signals;

/**
 * A signal that indicates that the app is very low on memory.
 */
public class OutOfMemorySignal {
}
