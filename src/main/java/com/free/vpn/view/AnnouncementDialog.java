/*
 * Builds the announcement popup in the MyDialog style from the announcement_dialog layout. The OK
 * button only dismisses it, and the message text is filled in on each show().
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.proxy.apps.AppPrefs;

import com.secure.proxy.freevpn.R;

/**
 * Shows the stored announcement (AppPrefs message body) and marks it as shown, so it appears once.
 */
public class AnnouncementDialog extends Dialog {

    public AnnouncementDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_dialog);
        findViewById(R.id.announcement_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The text is set after super.show() because the first show runs onCreate, which inflates
        // the layout holding announcement_message.
        super.show();
        ((TextView) findViewById(R.id.announcement_message)).setText(AppPrefs.getMessageBody());
        AppPrefs.setHasShowMessage(true);
    }
}
