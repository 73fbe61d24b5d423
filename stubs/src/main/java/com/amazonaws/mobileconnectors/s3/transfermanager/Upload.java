/** Stand-in for the AWS S3 Upload (not the real library): copies the file into the local storage on its own thread. */
package com.amazonaws.mobileconnectors.s3.transfermanager;

import com.amazonaws.AmazonClientException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Unlike the SDK's Upload, waitForUploadResult here returns nothing instead of an UploadResult.
 */
public class Upload {
    public final class TransferProgress {
        public double getPercentTransferred() {
            return total == 0 ? (done ? 100.0 : 0.0) : transferred * 100.0 / total;
        }
    }

    private final TransferProgress progress = new TransferProgress();
    private final Thread thread;
    private final long total;
    private volatile long transferred;
    private volatile boolean done, aborted;
    private volatile AmazonClientException failure;

    Upload(final File source, final File target) {
        total = source.length();
        thread = new Thread("Upload " + target.getName()) {
            @Override
            public void run() {
                File part = new File(target.getPath() + ".part");
                try {
                    target.getParentFile().mkdirs();
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[65536];
                        for (int n; (n = in.read(buffer)) > 0 && !aborted; ) {
                            out.write(buffer, 0, n);
                            transferred += n;
                        }
                    }
                    if (aborted) {
                        throw new IOException("upload aborted");
                    }
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    part.delete();
                    failure = new AmazonClientException("Unable to upload " + source + ": " + e.getMessage());
                } finally {
                    done = true;
                }
            }
        };
        thread.start();
    }

    public boolean isDone() {
        return done;
    }

    public TransferProgress getProgress() {
        return progress;
    }

    public void waitForCompletion() throws InterruptedException {
        thread.join();
        if (failure != null) {
            throw failure;
        }
    }

    public void waitForUploadResult() throws InterruptedException {
        waitForCompletion();
    }

    public void abort() {
        aborted = true;
    }
}
