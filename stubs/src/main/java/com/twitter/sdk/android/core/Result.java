/** Stand-in for Twitter Kit (not the real library): the data of a successful API call. */
package com.twitter.sdk.android.core;

public class Result<T> {
}
