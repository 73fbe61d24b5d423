/*
 * Subclass of bn that forwards its bytes upward and overrides b() with a value from l.a.
 */
package com.google.android.gms.common;

final class ab$2 extends bn
{

    ab$2(byte[] bytes)
    {
        super(bytes);
    }

    @Override
    protected final byte[] b()
    {
        return l.a("");
    }
}
