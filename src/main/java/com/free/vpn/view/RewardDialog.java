/*
 * Wraps a title-less dialog built from the reward layout that an outside tap cannot close, though
 * the back key still cancels it; show does nothing while it is visible.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.secure.proxy.freevpn.R;

public class RewardDialog {
    public Dialog dialog;
    public RewardDialog(Context context){
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reward_dialog_layout);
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
