/*
 * Shows the privacy policy layout; the screen only inflates it and has no other behavior.
 */
package com.free.vpn.activity;

import android.os.Bundle;

import com.free.vpn.base.BaseActivity;
import com.secure.proxy.freevpn.R;

/**
 * The privacy policy, a local text.
 */
public class PolicyA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
