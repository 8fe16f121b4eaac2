/*
 * Addons creator screen shown as one text view holding the addons_creator string; the activity
 * keeps its default title.
 */
package com.calrovan.project.apps.addonscreator.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * The addons creator, in its plainest form.
 */
public class ActivityCreator extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.addons_creator);
        setContentView(text);
    }
}
