/** Stand-in for Google+ sign-in (not the real library): its API, scope and account api; nobody is signed in. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class d_2 {
    /** API */
    public static final Api a_4 = new Api("Plus.API");
    /** SCOPE_PLUS_LOGIN */
    public static final Scope a_6 = new Scope("https://www.googleapis.com/auth/plus.login");
    /** AccountApi */
    public static final AccountApi a_9 = new AccountApi();

    public static final class AccountApi {
        /** How often clearDefaultAccount ran (on a connected client, as the real one needs). */
        public int cleared;

        /** clearDefaultAccount: no account is kept here; the call is counted. */
        public void a(GoogleApiClient client) {
            if (client.a()) {
                cleared++;
            }
        }
    }
}
