/*
 * Holds a static array of two l entries, one de$1 and one de$2 instance, each built from l.a
 * output.
 */
package com.google.android.gms.common;

final class de {
    static final l[] a = new l[]{
        new de$1(l.a("")),
        new de$2(l.a(""))
    };
}
