/*
 * Subclass of bn that passes its byte array to super; b() returns the result of l.a.
 */
package com.google.android.gms.common;

final class p$1 extends bn {
    p$1(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
