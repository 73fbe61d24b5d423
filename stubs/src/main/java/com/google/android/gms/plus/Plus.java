/** Stand-in for Google+ sign-in (not the real library): its API, scope and account api; nobody is signed in. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();

    public static final class Account {
        /** How often clearDefaultAccount ran (on a connected client, as the real one needs). */
        public int cleared;

        /** No account is kept here; the call is counted. */
        public void clearDefaultAccount(GoogleApiClient client) {
            if (client.isConnected()) {
                cleared++;
            }
        }
    }
}
