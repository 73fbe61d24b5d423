/*
 * Holds two anonymous bn subclasses in a static array, built once when the class is first
 * initialized.
 */
package com.google.android.gms.common;

final class cn
{
    static final l[] a;
    
    static {
        a = new l[] { new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    // b() calls l.a again on each invocation instead of returning a stored field.
                    return l.a("");
                }
            }, new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    return l.a("");
                }
            } };
    }
}
