/*
 * Supplies one operation on a reader: it hands off to the reader's own g() when the reader is an
 * f, and otherwise rewrites the reader's pending state code e.
 */
package com.google.b.d;

import com.google.b.b.a.f;
import com.google.b.b.h;

final class a$1 extends h {

	@Override
	public void a(a_2 reader) {
		if (reader instanceof f) {
            ((f) reader).g();
        } else {
            int p = reader.e;
            // A zero in e means no code is pending yet, so b() computes one first; codes 13, 12
            // and 14 become 9, 8 and 10, and any other code throws.
            if (p == 0) {
                p = reader.b();
            }
            if (p == 13) {
                reader.e = 9;
            } else if (p == 12) {
                reader.e = 8;
            } else if (p == 14) {
                reader.e = 10;
            } else {
                throw new IllegalStateException("Expected a name but was " + reader.a_6() + "  at line " + reader.e_3() + " column " + reader.f_3() + " path " + reader.c_5());
            }
        }
	}

}
