/*
 * Shows a fixed HTML message with one OK button that closes the dialog and then ends the whole
 * process through System.exit. onCreate sets the layout and sizes the window from the display
 * width. It wires the views only after that, because setupViews looks them up in the content view.
 */
package com.free.vpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.secure.proxy.freevpn.R;

public class ChinaUnavailableDialog extends Dialog implements View.OnClickListener {

    public ChinaUnavailableDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    private void setupViews() {
        // The fromHtml overload that takes a flag exists from API 24; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.update_message)).setText(Html.fromHtml("非常抱歉，根据相关政策，您的地区暂不提供服务，感谢您的理解和支持！", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.update_message)).setText(Html.fromHtml("非常抱歉，根据相关政策，您的地区暂不提供服务，感谢您的理解和支持！"));
        }

        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            dismiss();
            // Terminates the app process, so no code after this runs.
            System.exit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.available_china_dialog_layout);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lps = getWindow().getAttributes();
        // Width is 310/360 of the display width and height keeps a 936:891 ratio. For a 1080-wide
        // display this gives 930 wide and 885 high after integer division.
        lps.width = (display.getWidth() * 310 / 360);
        lps.height = (lps.width * 891 / 936);
        getWindow().setAttributes(lps);
        setupViews();
        onPostSetup();
    }

    private void onPostSetup() {

    }
}
