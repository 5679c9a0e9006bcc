/*
 * Offers five fixed trades of coins for unblock days. setupViews labels each tile with its day
 * count (1, 3, 7, 15, 30) and its cost (3000, 5000, 10000, 18000, 30000), and onClick passes the
 * matching cost to AppUtils.exchangeCoinsForDays, closing the screen when that returns true. The
 * costs are written once for display and again for the trade, so both lists must change together.
 */
package com.free.vpn.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AppUtils;
import com.secure.proxy.freevpn.R;

public class MoreExchangeA extends BaseActivity implements View.OnClickListener {

    @SuppressLint("StringFormatMatches")
    private void setupViews() {
        findViewById(R.id.exchange1).setOnClickListener(this);
        findViewById(R.id.exchange2).setOnClickListener(this);
        findViewById(R.id.exchange3).setOnClickListener(this);
        findViewById(R.id.exchange4).setOnClickListener(this);
        findViewById(R.id.exchange5).setOnClickListener(this);

        ((TextView) findViewById(R.id.exchange1).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 1));
        ((TextView) findViewById(R.id.exchange2).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 3));
        ((TextView) findViewById(R.id.exchange3).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 7));
        ((TextView) findViewById(R.id.exchange4).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 15));
        ((TextView) findViewById(R.id.exchange5).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 30));

        // The cost is wrapped in a font tag to colour it; for 3000 the text reads as the consume
        // string, then 3000 in colour, then GCOINS.
        String html = getString(R.string.consume_gcoins) + " <font color='#FFC400'>" + 3000 + "</font> GCOINS";
        // The two-argument fromHtml exists only from Android N onward; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.exchange1).findViewById(R.id.consume)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.exchange1).findViewById(R.id.consume)).setText(Html.fromHtml(html));
        }
        html = getString(R.string.consume_gcoins) + " <font color='#FFC400'>" + 5000 + "</font> GCOINS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.exchange2).findViewById(R.id.consume)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.exchange2).findViewById(R.id.consume)).setText(Html.fromHtml(html));
        }
        html = getString(R.string.consume_gcoins) + " <font color='#FFC400'>" + 10000 + "</font> GCOINS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.exchange3).findViewById(R.id.consume)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.exchange3).findViewById(R.id.consume)).setText(Html.fromHtml(html));
        }
        html = getString(R.string.consume_gcoins) + " <font color='#FFC400'>" + 18000 + "</font> GCOINS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.exchange4).findViewById(R.id.consume)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.exchange4).findViewById(R.id.consume)).setText(Html.fromHtml(html));
        }
        html = getString(R.string.consume_gcoins) + " <font color='#FFC400'>" + 30000 + "</font> GCOINS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.exchange5).findViewById(R.id.consume)).setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.exchange5).findViewById(R.id.consume)).setText(Html.fromHtml(html));
        }
    }

    @Override
    public void onClick(View view) {
        // A click from any other view leaves result false, so the screen stays open.
        boolean result = false;
        if (view.getId() == R.id.exchange1) {
            // Only the coin cost is passed; the day count shown on the tile is not sent.
            result = AppUtils.exchangeCoinsForDays(3000);
        } else if (view.getId() == R.id.exchange2) {
            result = AppUtils.exchangeCoinsForDays(5000);
        } else if (view.getId() == R.id.exchange3) {
            result = AppUtils.exchangeCoinsForDays(10000);
        } else if (view.getId() == R.id.exchange4) {
            result = AppUtils.exchangeCoinsForDays(18000);
        } else if (view.getId() == R.id.exchange5) {
            result = AppUtils.exchangeCoinsForDays(30000);
        }
        if (result) {
            // A false result keeps the screen open for another choice.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_exchange_activity);
        // The layout must be set before setupViews, which looks up the tiles in it.
        setupViews();
    }
}
