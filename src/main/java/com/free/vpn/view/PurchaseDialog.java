/*
 * Shows a title-less dialog from the purchase layout whose confirm button closes it. Closing it by
 * any route runs the optional callback given to setDismissCallback, which returns this so it can
 * be chained before show.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.secure.proxy.freevpn.R;

public class PurchaseDialog {
    private Dialog dialog;

    public PurchaseDialog(final Context context){
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.purchase_dialog_layout);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The callback is read when the dismissal happens, so one set after construction
                // or after show still runs; with none set, nothing runs.
                if(dismissCallback != null){
                    dismissCallback.onDismissed();
                }
            }
        });

        dialog.findViewById(R.id.snap_alert_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog != null)
                    dialog.dismiss();
            }
        });
    }

    private DismissCallback dismissCallback;

    public interface DismissCallback{
        public void onDismissed();
    }

    public PurchaseDialog setDismissCallback(DismissCallback callback){
        dismissCallback = callback;
        return this;
    }

    public void show(){
        // Showing only while hidden keeps repeated calls from reopening the window.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }
}
