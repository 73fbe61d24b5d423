/*
 * Holds a static two-entry array a of anonymous bn subclasses, each built from an l.a result and
 * overriding b().
 */
package com.google.android.gms.common;

final class bq {
    static final l[] a = {new bn(l.a("")) {
        @Override
        protected byte[] b() {
            return l.a("");
        }
    }, new bn(l.a("")) {
        @Override
        protected byte[] b() {
            return l.a("");
        }
    }};
}
