package com.google.android.gms.common;

/**
 * Holds the two encoded byte values, each decoded from its own string.
 */
final class ab
{
    static final l[] a;

    static 
    {
        a = (new l[] {
            new ab$1(l.a("")), new ab$2(l.a(""))
        });
    }
}
