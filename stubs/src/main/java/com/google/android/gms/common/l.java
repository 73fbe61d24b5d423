/** Stand-in for Google Play services' certificate data (not the real library): a(String) decodes nothing. */
package com.google.android.gms.common;

abstract class l {
    static byte[] a(String s) {
        return new byte[0];
    }
}
