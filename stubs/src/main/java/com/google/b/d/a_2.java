/** Stand-in for a Gson internal (not the real library): a plain JSON reader state with nothing to read. */
package com.google.b.d;

public class a_2 {
    /** the kind of the token looked at, 0 while none is */
    public int e;

    /** finds the next token's kind; there is none here */
    public int b() {
        return e;
    }

    /** the next token, for messages */
    public String a_6() {
        return "END_DOCUMENT";
    }

    /** line */
    public int e_3() {
        return 1;
    }

    /** column */
    public int f_3() {
        return 1;
    }

    /** path */
    public String c_5() {
        return "$";
    }
}
