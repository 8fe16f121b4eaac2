/*
 * Shows the offer wall screen as one text view holding the offer_wall string, which is also the
 * title.
 */
package com.calrovan.project.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * The offer wall, in its plainest form.
 */
public class ActivityOfferWall extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.offer_wall);
        TextView text = new TextView(this);
        text.setText(R.string.offer_wall);
        setContentView(text);
    }
}
