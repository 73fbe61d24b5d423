/*
 * Passes its byte array to the bn constructor and overrides b to return the result of l.a.
 */
package com.google.android.gms.common;

final class bx$1 extends bn {
    bx$1(byte[] bytesData) {
        super(bytesData);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
