/** Stand-in for the AWS S3 TransferManager (not the real library): stores each upload on this machine under ${java.io.tmpdir}/privono-storage/<bucket>/<key>, where the stand-in HTTP server serves it. */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.auth.AWSCredentialsProvider;
import java.io.File;

public class TransferManager {
    public static final class AmazonS3Client {
        public String getResourceUrl(String bucket, String key) {
            return "https://" + bucket + ".s3.amazonaws.com/" + key;
        }
    }

    private final AmazonS3Client s3 = new AmazonS3Client();

    public TransferManager(AWSCredentialsProvider credentialsProvider) {
    }

    public Upload upload(String bucket, String key, File file) {
        File storage = new File(System.getProperty("java.io.tmpdir"), "privono-storage");
        return new Upload(file, new File(new File(storage, bucket), key));
    }

    public AmazonS3Client getAmazonS3Client() {
        return s3;
    }
}
