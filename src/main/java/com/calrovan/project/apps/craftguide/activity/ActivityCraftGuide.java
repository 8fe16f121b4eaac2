/*
 * Builds the screen in code: one TextView holding the craft guide string resource is the whole
 * content, and no layout file is inflated.
 */
package com.calrovan.project.apps.craftguide.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * The craft guide, in its plainest form.
 */
public class ActivityCraftGuide extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate to run, so it goes first, before the view is set.
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.craft_guide);
        setContentView(text);
    }
}
