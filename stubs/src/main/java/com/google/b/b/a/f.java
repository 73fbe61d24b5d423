/** Stand-in for a Gson internal (not the real library): a reader over a tree; nothing to promote here. */
package com.google.b.b.a;

import com.google.b.d.a_2;

public class f extends a_2 {
    /** turns the name just read into a value */
    public void g() {
    }
}
