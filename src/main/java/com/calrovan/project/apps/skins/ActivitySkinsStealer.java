/*
 * Builds the screen in code: one TextView holding the skins stealer string resource is the whole
 * content, and no layout file is inflated.
 */
package com.calrovan.project.apps.skins;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * The skins stealer, in its plainest form.
 */
public class ActivitySkinsStealer extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires super.onCreate to run, so it goes first, before the view is set.
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.skins_stealer);
        setContentView(text);
    }
}
