/*
 * Same shape as bg$1: bytes go to the parent constructor, and b() returns a static call.
 */
package com.google.android.gms.common;

/**
 * Byte source.
 */
final class bg$2 extends bn {

    bg$2(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
    
}
