/*
 * Mirrors bx$1: the constructor forwards bytes to bn, and b returns l.a's result.
 */
package com.google.android.gms.common;

final class bx$2 extends bn {
    bx$2(byte[] bytesData) {
        super(bytesData);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
