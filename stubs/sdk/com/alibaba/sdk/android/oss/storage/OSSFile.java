/*
 * Replacement for Alibaba OSS Android SDK 1.x's OSSFile. Each object is kept as a file:
 * new File(new File(root, bucketName), objectKey), where root is the system property "oss.root"
 * (default <java.io.tmpdir>/oss). An upload copies the file there on a background thread; the
 * object's URL is that file's file: URL (File.toURI()). The server replacement keeps objects by
 * the same rule (it gives avatars that URL, and serves invoice pictures over http from that file).
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {

    private final OSSBucket bucket;
    private final String objectKey;
    private File uploadFile;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /** The file to upload; the content type is not kept (files carry none). */
    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        this.uploadFile = file;
    }

    /** Copies the upload file to the object's file on a background thread. */
    public void ResumableUploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call copies from the start; unlike the SDK's resumable upload, a broken
                    // upload is not picked up where it stopped.
                    copy(uploadFile, objectFile(), callback);
                } catch (IOException e) {
                    callback.onFailure(objectKey, new OSSException("upload of " + objectKey + " failed", e));
                    return;
                }
                callback.onSuccess(objectKey);
            }
        }, "oss-upload").start();
    }

    public String getResourceURL() {
        return objectFile().toURI().toString();
    }

    private File objectFile() {
        String root = System.getProperty("oss.root",
                new File(System.getProperty("java.io.tmpdir"), "oss").getPath());
        return new File(new File(root, bucket.bucketName), objectKey);
    }

    private void copy(File from, File to, SaveCallback callback) throws IOException {
        if (from == null) {
            throw new FileNotFoundException("no upload file set");
        }
        File dir = to.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        int total = (int) from.length();
        int done = 0;
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    callback.onProgress(objectKey, done, total);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
