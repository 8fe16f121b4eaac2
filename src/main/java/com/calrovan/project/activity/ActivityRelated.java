/*
 * Related-items screen shown as one text view that places the FRAGMENT_DATA_ITEM extra into the
 * related_to_format string.
 */
package com.calrovan.project.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * Items related to one item, in their plainest form: the item they relate to.
 */
public class ActivityRelated extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.related);
        TextView text = new TextView(this);
        // The extra is inserted unchanged, whether it is a title, an id or JSON.
        text.setText(getString(R.string.related_to_format, getIntent().getStringExtra("FRAGMENT_DATA_ITEM")));
        setContentView(text);
    }
}
