/*
 * Shows the current network, then runs one download test at once. The download listener, a sampler
 * thread and onDestroy share the running flag: the listener sets finishedSpeed and then clears the
 * flag, the sampler polls the file every 100 ms until the flag clears, and onDestroy clears it to
 * stop sampling.
 */
package com.free.vpn.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.FileDownloader;
import com.free.vpn.utils.NetworkUtils;
import com.secure.proxy.freevpn.R;

import java.io.File;

/**
 * Download speed test: FileDownloader fetches the test file into files/test.bin while a sampler
 * reads how far the file has grown and shows bytes per second since the start; when the download
 * ends, the finished file's size over the time it took is shown. Leaving the screen stops the
 * download.
 */
public class SpeedTestActivity extends BaseActivity {

    private final FileDownloader downloader = new FileDownloader();
    /**
     * Volatile because it is written outside the sampler thread that reads it; writing
     * finishedSpeed before clearing the flag makes that value visible to the sampler after its
     * loop ends.
     */
    private volatile boolean running;
    private long finishedSpeed;
    private TextView speedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_test);
        speedText = findViewById(R.id.speed_value);

        int type = NetworkUtils.getNetworkType(this);
        String network;
        // Type 1 is shown as Wi-Fi with its SSID, 0 as mobile, and any other value as no network.
        if (type == 1) {
            network = getString(R.string.screen_network_wifi, NetworkUtils.getWifiSsid(this));
        } else if (type == 0) {
            network = getString(R.string.screen_network_mobile);
        } else {
            network = getString(R.string.screen_network_none);
        }
        ((TextView) findViewById(R.id.network_type)).setText(network);

        startTest();
    }

    private void startTest() {
        final File file = new File(getFilesDir(), "test.bin");
        final long start = System.currentTimeMillis();
        // Removes a file left by an earlier run so the first samples measure only this download.
        downloader.deleteTestFile(this);
        running = true;
        downloader.downloadFile(this, new FileDownloader.DownloadListener() {
            @Override
            public void onFinish() {
                // Called before the downloader deletes the file.
                finishedSpeed = file.length() * 1000 / Math.max(1, System.currentTimeMillis() - start);
                running = false;
            }
        });
        new Thread() {
            @Override
            public void run() {
                long bytes = 0;
                while (running) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (running) {
                        // Keeps the largest size seen, so the shown speed does not drop if the
                        // file reads shorter between samples.
                        bytes = Math.max(bytes, file.length());
                        // Bytes per second since the start: 2,500,000 bytes after 2,000 ms gives
                        // 2,500,000 * 1000 / 2000 = 1,250,000; Math.max keeps the divisor at least
                        // 1 ms.
                        showSpeed(bytes * 1000 / Math.max(1, System.currentTimeMillis() - start), false);
                    }
                }
                showSpeed(finishedSpeed, true);
            }
        }.start();
    }

    private void showSpeed(final long speed, final boolean done) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedText.setText(NetworkUtils.formatSpeed(speed));
                if (done) {
                    ((TextView) findViewById(R.id.speed_state)).setText(R.string.screen_speed_done);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        downloader.closeStreams();
        downloader.deleteTestFile(this);
    }
}
