/*
 * Shows the redeem_activity layout as a static screen, with no logic beyond setting the content
 * view.
 */
package com.free.vpn.activity;

import android.os.Bundle;

import com.free.vpn.base.BaseActivity;
import com.secure.proxy.freevpn.R;

public class GCoinsRedeemRuleA extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redeem_activity);
    }

}
