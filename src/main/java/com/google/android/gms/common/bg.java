/*
 * Holds a static two-element array with one instance of each subclass, each built from a static
 * call.
 */
package com.google.android.gms.common;

/**
 * Byte sources.
 */
final class bg {

     static final l[] a = {
        new bg$1(
            l.a("")
        ),
        new bg$2(
            l.a("")
        )
    };
    
}
