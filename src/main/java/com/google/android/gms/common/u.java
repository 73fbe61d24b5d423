package com.google.android.gms.common;

final class u {

    // Two entries, each built from decoded bytes and returning further decoded bytes from b().
    static final l[] a = new l[] {
            new bn(l.a("")) {

                @Override
                protected byte[] b() {
                    return l.a("");
                }
            },
            new bn(l.a("")) {

                @Override
                protected byte[] b() {
                    return l.a("");
                }
            },
    };

}
