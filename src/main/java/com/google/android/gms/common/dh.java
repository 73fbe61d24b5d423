/*
 * Builds a static, package-visible array of two anonymous bn subclasses, each constructed from l.a
 * and overriding b to return l.a's bytes.
 */
package com.google.android.gms.common;

final class dh {

    static final l[] a = new l[] {
            new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    return l.a("");
                }
            }, new bn(l.a("")) {
        @Override
        protected byte[] b() {
            return l.a("");
        }
    }
    };
}
