/*
 * Shows a title-less connection-failure dialog whose positive button only closes it, while the
 * negative button closes it and then opens ServerA from the constructor's context. Outside taps
 * are ignored, the back key still cancels, and show does nothing while the dialog is visible.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.free.vpn.activity.ServerA;
import com.secure.proxy.freevpn.R;

public class VpnFailedDialog {
    public Dialog dialog;
    public VpnFailedDialog(final Context context ){
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.vpnfailed_dialog_layout);

        Button retry = dialog.findViewById(R.id.snap_alert_positive_button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first, so the dialog is already closing when ServerA is started.
                dialog.dismiss();
                Intent serverA = new Intent(context, ServerA.class);
                context.startActivity(serverA);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void show(){
        if(!isShowing())
            dialog.show();
    }
}
