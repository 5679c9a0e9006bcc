/*
 * Downloads a file from a configurable URL into app-private storage on a background thread,
 * reports completion to a listener, then deletes it. The input and output streams live in fields
 * so closeStreams can close them from another thread. Every download writes to the same test.bin
 * path, replacing any earlier copy.
 */
package com.free.vpn.utils;

import android.content.Context;

import app.proxy.apps.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    /**
     * Opens an HttpURLConnection with default settings and returns its body stream; an HTTP error
     * status makes getInputStream throw, which downloadFile catches.
     */
    private InputStream openUrlStream(String url) throws IOException {
        URL urlObj = new URL(url);
        return ((HttpURLConnection) urlObj.openConnection()).getInputStream();
    }

    private InputStream input = null;

    private OutputStream output = null;

    public void deleteTestFile(Context context){
        File file = new File(context.getFilesDir(), "test.bin");
        if (file.exists()) {
            file.delete();
        }
    }

    // Downloads a test file into private storage and deletes it afterwards
    public void downloadFile(Context context, DownloadListener listener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The URL comes from the speed_test_url preference, with a built-in fallback
                    // when it is unset.
                    String url = AppPrefs.getString("speed_test_url", "https://download-mirror.example/https://github.com/example/sample-files/releases/download/v1.0/sample-file.7z");
                    input = openUrlStream(url);

                    File file = new File(context.getFilesDir(), "test.bin");
                    if (file.exists()) {
                        file.delete();
                    }
                    output = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int count;
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    output.flush();
                    // onFinish runs on this worker thread, after the file is fully flushed and
                    // before it is deleted; any failure skips both, leaving a partial file for
                    // deleteTestFile.
                    if (listener != null) {
                        listener.onFinish();
                    }
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        input.close();
                        output.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Both closes share one try block, so an exception from closing input skips closing output.
     */
    public void closeStreams() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    input.close();
                    output.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }.start();
    }

    public interface DownloadListener {
        void onFinish();
    }
}
