/*
 * Shows the about layout and fills its version line from the screen_about_version string, with the
 * app's version name as the argument.
 */
package com.free.vpn.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AppUtils;
import com.secure.proxy.freevpn.R;

/**
 * App name and version.
 */
public class AboutA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.screen_about_version, AppUtils.getVersionName(this)));
    }
}
