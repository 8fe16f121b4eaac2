/*
 * Survey screen shown as one text view that places the EXTRA intent extra into the survey_for_user
 * string; no title is set, so the activity keeps its default one.
 */
package com.calrovan.project.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * The survey for the user in the EXTRA extra, in its plainest form.
 */
public class ActivityWebViewSurvey extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.survey_for_user, getIntent().getStringExtra("EXTRA")));
        setContentView(text);
    }
}
