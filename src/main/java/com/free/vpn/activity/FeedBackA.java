/*
 * Collects feedback from four toggleable options and a free-text box, joins them into one string
 * and hands it to a mail app addressed to the snap_mail address. The submit menu item goes through
 * submitFeedback, which needs a network connection and non-empty text before it calls sendEmail.
 * The underlined address link calls sendEmail directly with whatever has been entered. Each way
 * out of the screen ends in the overridden finish, so the slide-out transition plays for the
 * toolbar arrow, the home item and a plain finish.
 */
package com.free.vpn.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AppUtils;
import com.secure.proxy.freevpn.R;

public class FeedBackA extends BaseActivity implements View.OnClickListener {

    /**
     * Checked state lives only in these views and is read back when the feedback text is built, so
     * nothing else records the selection.
     */
    private CheckedTextView option1, option2, option3, option4;
    private EditText messageEdit;

    private void closeActivity() {
        finish();
    }

    /**
     * Each checked option adds its label plus "&", in option order, and a non-empty message adds
     * "&others:" and the text. One trailing "&" is then cut off, so with options A and C checked
     * and no message the builder holds "A&C&" and the result is "A&C". With nothing checked and an
     * empty box the result is the empty string, which submitFeedback rejects.
     */
    private String buildFeedbackText() {
        StringBuilder sb = new StringBuilder();
        if (option1.isChecked()) {
            sb.append(option1.getText().toString());
            sb.append("&");
        }
        if (option2.isChecked()) {
            sb.append(option2.getText().toString());
            sb.append("&");
        }
        if (option3.isChecked()) {
            sb.append(option3.getText().toString());
            sb.append("&");
        }
        if (option4.isChecked()) {
            sb.append(option4.getText().toString());
            sb.append("&");
        }

        String others = messageEdit.getText().toString();
        if (!TextUtils.isEmpty(others)) {
            sb.append("&");
            sb.append("others:");
            sb.append(others);
        }

        String feedBackText = sb.toString();
        if (feedBackText.startsWith("#")) {
            feedBackText = feedBackText.substring(1, feedBackText.length());
        }
        if (feedBackText.endsWith("&")) {
            return feedBackText.substring(0, feedBackText.length() - 1);
        }
        return feedBackText;
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.feed_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    private void initViews() {
        option1 = findViewById(R.id.feed_problem_group_q1);
        option2 = findViewById(R.id.feed_problem_group_q2);
        option3 = findViewById(R.id.feed_problem_group_q3);
        option4 = findViewById(R.id.feed_problem_group_q4);

        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);
        option4.setOnClickListener(this);

        TextView snapMail = findViewById(R.id.feed_snap_email);
        snapMail.setOnClickListener(this);
        // setFlags replaces the paint's flags, so anti-aliasing is set again along with the
        // underline that makes the address look like a link.
        snapMail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        messageEdit = findViewById(R.id.feed_problem_message);
        // These three calls let the message box wrap and grow over several lines instead of
        // scrolling sideways.
        messageEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageEdit.setHorizontallyScrolling(false);
        messageEdit.setSingleLine(false);
    }

    /**
     * ACTION_SENDTO with a mailto: URI is offered only to mail apps. If none can handle it, the
     * exception is printed and a toast tells the user.
     */
    private void sendEmail(String text) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + getString(R.string.snap_mail)));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.feedback_toast_no_mail_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void submitFeedback() {
        String text = buildFeedbackText();
        // The network check comes before the empty check, so with no connection the user sees the
        // network toast even if nothing was entered.
        if (!AppUtils.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getApplicationContext(), R.string.feedback_toast_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getApplicationContext(), R.string.feedback_toast_no_message, Toast.LENGTH_SHORT).show();
            return;
        }
        sendEmail(text);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to follow super.finish() to replace the default exit
        // animation; it runs on KitKat and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    @Override
    public void onClick(View v) {
        // CheckedTextView does not toggle itself on click, so each option is flipped here. A click
        // on feed_snap_email writes to that address with what has been entered so far.
        switch (v.getId()) {
        case R.id.feed_problem_group_q1: {
            option1.setChecked(!option1.isChecked());
            break;
        }
        case R.id.feed_problem_group_q2: {
            option2.setChecked(!option2.isChecked());
            break;
        }
        case R.id.feed_problem_group_q3: {
            option3.setChecked(!option3.isChecked());
            break;
        }
        case R.id.feed_problem_group_q4: {
            option4.setChecked(!option4.isChecked());
            break;
        }
        case R.id.feed_snap_email: {
            sendEmail(buildFeedbackText());
            break;
        }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initViews, since both look their views up
        // by id and would get null otherwise.
        setContentView(R.layout.activity_feed);

        initToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow when it arrives as a menu item; both it and
        // the navigation listener end in finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.feedback_submit) {
            submitFeedback();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            try {
                menu.findItem(R.id.feedback_submit);
                return true;
            } catch (Exception e) {
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
