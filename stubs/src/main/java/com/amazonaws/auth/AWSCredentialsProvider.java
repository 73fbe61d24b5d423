/** Stand-in for the AWS SDK (not the real library): supplies credentials (none are needed by the local storage). */
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
