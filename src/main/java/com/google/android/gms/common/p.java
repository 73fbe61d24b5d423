/*
 * The static array a holds one p$1 and one p$2, each built from l.a when the class loads.
 */
package com.google.android.gms.common;

final class p {
    static final l[] a;

    static {
        l[] byteCodecArr = new l[2];
        byteCodecArr[0] = new p$1(l.a(""));
        byteCodecArr[1] = new p$2(l.a(""));
        a = byteCodecArr;
    }
}
