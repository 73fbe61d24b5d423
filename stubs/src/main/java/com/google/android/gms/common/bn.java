/** Stand-in for Google Play services' certificate data (not the real library): holds bytes, more come from b(). */
package com.google.android.gms.common;

abstract class bn extends l {
    final byte[] bytes;

    bn(byte[] bytes) {
        this.bytes = bytes;
    }

    protected abstract byte[] b();
}
