/** Stand-in for the Facebook SDK's LoginManager (not the real library): logging out drops the current token. */
package com.facebook.login;

import com.facebook.AccessToken;

public final class i {
    private static final i INSTANCE = new i();

    /** getInstance */
    public static i a() {
        return INSTANCE;
    }

    /** logOut */
    public void a_3() {
        AccessToken.setCurrentAccessToken(null);
    }
}
