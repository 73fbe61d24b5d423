/*
 * Holds a static array of two entries, one instance each of bx$1 and bx$2.
 */
package com.google.android.gms.common;

final class bx {
    static final l[] a = new l[]{new bx$1(l.a("")), new bx$2(l.a(""))};
}
