/*
 * Forwards its byte array to the parent constructor; b() returns a static call's result.
 */
package com.google.android.gms.common;

/**
 * Byte source. 
 */
final class bg$1 extends bn {

    bg$1(final byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
    
}
