/*
 * Displays an earned amount in a dialog whose two buttons only close it; each dismissal empties
 * the ad container. showEarned writes the number into the title and a formatted description. It
 * then sizes the window to three quarters of the activity's display width and half its height and
 * shows it. The text is refreshed even when the dialog is already up, but the window is resized
 * only when it is not.
 */
package com.free.vpn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.secure.proxy.freevpn.R;

public class EarnDialog {

    public Dialog dialog;
    private RelativeLayout adLayout;

    public EarnDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.earn_dialog_layout);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Emptied of all child views on every dismissal.
        adLayout = dialog.findViewById(R.id.ad_layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adLayout.removeAllViews();
            }
        });
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * The description uses the earned_text format string with the amount as its argument; earned
     * 50 sets the title to "50".
     */
    @SuppressLint("StringFormatMatches")
    public void showEarned(int earned, Activity activity) {
        ((TextView) dialog.findViewById(R.id.eran_title)).setText(earned + "");
        ((TextView) dialog.findViewById(R.id.eran_desc)).setText(String.format(dialog.getContext().getString(R.string.earned_text), earned));

        // Example: a 720 by 1280 display yields a 540 by 640 window.
        if (!isDialogShowing()) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            wlp.width = (int) (width * 0.75);
            wlp.height = (int) (height * 0.5);
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            dialog.show();
        }
    }

}
