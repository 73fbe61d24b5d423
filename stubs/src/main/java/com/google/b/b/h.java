/** Stand-in for a Gson internal (not the real library): access to a reader's name-to-value step. */
package com.google.b.b;

import com.google.b.d.a_2;

public abstract class h {
    public abstract void a(a_2 reader);
}
