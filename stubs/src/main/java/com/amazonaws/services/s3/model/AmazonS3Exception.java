/** Stand-in for the AWS SDK (not the real library): an error answered by S3 (never raised by the local storage). */
package com.amazonaws.services.s3.model;

import com.amazonaws.AmazonClientException;

public class AmazonS3Exception extends AmazonClientException {
    public AmazonS3Exception(String message) {
        super(message);
    }
}
