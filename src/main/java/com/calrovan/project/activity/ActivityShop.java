/*
 * Shop screen that shows the player's coin balance from CoinTracker in one text view, under the
 * shop title.
 */
package com.calrovan.project.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.CoinTracker;
import unnamed.HostActivity;

/**
 * The shop, in its plainest form: the player's coins.
 */
public class ActivityShop extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.shop);
        TextView text = new TextView(this);
        // The balance is read once here, so it changes on screen only when the activity is created
        // again.
        text.setText(getString(R.string.coins_amount_format, CoinTracker.getCoins()));
        setContentView(text);
    }
}
