/*
 * Update prompt that reads its message and its force flag from AppPrefs when it is created.
 * onCreate sizes the window, then binds views and applies force mode, because both need the
 * inflated layout. In force mode, neither an outside tap, the first back press nor the store
 * button closes it. Otherwise the store button dismisses the dialog before opening the store page.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.proxy.apps.AppPrefs;
import com.free.vpn.utils.AppUtils;
import com.secure.proxy.freevpn.R;

public class UpdateDialog extends Dialog implements View.OnClickListener{
    public UpdateDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog_layout);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 310/360 of the display width and height keeps a 936:891 ratio, so a
        // 1080-pixel-wide display gives 930 by 885 pixels.
        lp.width = display.getWidth() * 310/360;
        lp.height = lp.width * 891 / 936;
        getWindow().setAttributes(lp);

        bindViews();
        applyForceMode();
    }

    private void applyForceMode(){
        boolean isForce = AppPrefs.getBoolean("is_force", false);
        if(isForce){
            this.setCanceledOnTouchOutside(false);
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Only back events with a repeat count of zero are consumed; events repeated
                    // while the key is held return false and reach default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }
    private void bindViews(){
        TextView content = findViewById(R.id.update_message);
        TextView goGp = findViewById(R.id.go_gp);
        goGp.setOnClickListener(this);
        String txt = AppPrefs.getString("update_content", "New Version");
        content.setText(txt);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.go_gp){
            boolean isForce = AppPrefs.getBoolean("is_force", false);
            if(!isForce){
                dismiss();
            }
            AppUtils.openAppStorePage();
        }
    }
}
