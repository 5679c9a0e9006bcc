/*
 * Wraps a title-less dialog from the switch-fast layout that has two ways out: the get-more button
 * opens CoinRewardA and then closes the dialog, while the close button only closes it. Outside
 * taps are ignored, and show skips a dialog that is already visible.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.free.vpn.activity.CoinRewardA;
import com.secure.proxy.freevpn.R;

public class SwitchFastDialog {
    public Dialog dialog;
    public SwitchFastDialog(final Context context ){
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.switch_fast_layout);

        TextView more = dialog.findViewById(R.id.get_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no flags, so the screen is started with the context that
                // built the dialog.
                Intent intent = new Intent(context, CoinRewardA.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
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
