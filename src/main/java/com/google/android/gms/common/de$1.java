/*
 * Subclass of bn that passes its bytes to super and returns l.a output from b().
 */
package com.google.android.gms.common;

final class de$1 extends bn {
    de$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return l.a("");
    }
}
