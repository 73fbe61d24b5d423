/** Stand-in for Twitter Kit (not the real library): a posted tweet. */
package com.twitter.sdk.android.core.models;

public class Tweet {
}
