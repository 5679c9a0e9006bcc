/*
 * Wraps a titleless dialog for the disconnect prompt. Besides the button actions in the class
 * comment, every dismissal destroys the native ad held in nativeAd, if there is one.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.free.vpn.utils.VpnController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.secure.proxy.freevpn.R;

/**
 * Disconnect prompt. The negative button turns on auto-connect in VpnController; the positive button
 * only closes the dialog.
 */
public class DisconnectDialog {

    private Dialog dialog;
    /**
     * Destroyed on dismissal when it is non-null.
     */
    private UnifiedNativeAd nativeAd;

    public DisconnectDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.main_disconn_alert);

        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // Runs after the dialog is closed; closing by back key or outside touch leaves
                // auto-connect unchanged.
                VpnController.getInstance().setAutoConnect(true);
            }
        });
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


        // Fires for every way the dialog closes, both buttons included, so releasing the ad does
        // not depend on which button was used.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
        });
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * Ignored while the dialog is already up.
     */
    public void show() {
        if (!isDialogShowing()) {

            dialog.show();
        }
    }
}
