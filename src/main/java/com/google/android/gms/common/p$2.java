/*
 * Subclass of bn, shaped like p$1, whose b() also returns the result of l.a.
 */
package com.google.android.gms.common;

final class p$2 extends bn {
    p$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
