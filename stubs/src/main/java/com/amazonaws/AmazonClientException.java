/** Stand-in for the AWS SDK (not the real library): a failed request to the (local) storage. */
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
    public AmazonClientException(String message) {
        super(message);
    }
}
