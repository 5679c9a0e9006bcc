/*
 * Shows a titleless tips dialog whose only button closes it.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.secure.proxy.freevpn.R;

public class CoinsTipsDialog {

    /**
     * Built once in the constructor and reused by every show.
     */
    private Dialog dialog;

    public CoinsTipsDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.coins_tips_alert);

        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * A second show while the dialog is up is ignored.
     */
    public void show() {
        if (!isDialogShowing()) {

            dialog.show();
        }
    }

}
