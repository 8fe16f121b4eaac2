/*
 * Shows one category's items as a FragmentViewPager built from the FRAGMENT_NAME action, under a
 * title taken from the tile JSON's title field or, without JSON, from the action name.
 */
package com.calrovan.project.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import unnamed.FragmentViewPager;

/**
 * A category's item list. FRAGMENT_NAME is the menu tile's action; FRAGMENT_DATA_ITEM, when
 * given, is the tile's JSON, whose title the screen shows.
 */
public class ActivityCategory extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("FRAGMENT_NAME");
        String data = getIntent().getStringExtra("FRAGMENT_DATA_ITEM");
        try {
            // Without tile JSON the title is the action with every # removed, so "#maps" shows as
            // "maps"; JSON without a title falls back to the raw action, and any exception here is
            // caught, leaving the title unset.
            setTitle(data != null ? new JSONObject(data).optString("title", name) : name.replace("#", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only on a first start; after recreation the fragment manager restores the pager it
        // already holds, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FragmentViewPager.newInstance(name))
                    .commit();
        }
    }
}
