/** Stand-in for the Facebook SDK (not the real library): nobody signs in here, so there is no current token unless one is set. */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    private final long expiresMillis;

    public AccessToken(String token, long expiresMillis) {
        this.token = token;
        this.expiresMillis = expiresMillis;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresMillis;
    }

    public String getToken() {
        return token;
    }
}
