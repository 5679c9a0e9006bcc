/*
 * Builds a title-less dialog from the bonus layout that neither an outside tap nor the back key
 * can close. Calling show opens it only when it is not already visible.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

import com.secure.proxy.freevpn.R;

public class BonusDialog {
    public Dialog dialog;
    public BonusDialog(Context context){
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bonus_dialog_layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key so the dialog is not cancelled; every other
                // key falls through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isShowing(){
        return dialog.isShowing();
    }

    public void show(){
        if(!isShowing())
            dialog.show();
    }
}
