package com.google.android.gms.common;

final class co {

    // Two byte holders whose data is decoded with l.a
    static final l[] a = {
            new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    return l.a("");
                }
            }
            ,
            new bn(l.a("")) {
                @Override
                protected byte[] b() {
                    return l.a("");
                }
            }
    };


}
