/*
 * Shows a titleless two-button confirmation dialog and reports the choice through an optional
 * ApplyChangedListener. Each button closes the dialog first and only then calls the listener, so
 * the listener sees the dialog already dismissed.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.secure.proxy.freevpn.R;

public class ApplyChangedDialog {

    private Dialog dialog;
    /**
     * May stay null; the buttons then only close the dialog.
     */
    private ApplyChangedListener listener;

    public ApplyChangedDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.apply_changed_alert);

        dialog.findViewById(R.id.snap_alert_negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        dialog.findViewById(R.id.snap_alert_positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onPositive();
                }
            }
        });
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setListener(ApplyChangedListener l) {
        listener = l;
    }
    public void show() {
        // Calling show while the dialog is already up does nothing.
        if (!isDialogShowing()) {

            dialog.show();
        }
    }

    /**
     * One of these runs per button tap; closing the dialog any other way calls neither.
     */
    public interface ApplyChangedListener {
        void onPositive();
        void onNegative();
    }

}
