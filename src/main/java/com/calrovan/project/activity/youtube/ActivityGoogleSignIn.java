/*
 * Sign-in screen that only shows the sign_in_unavailable text in one text view; it sets no result
 * and starts nothing.
 */
package com.calrovan.project.activity.youtube;

import android.os.Bundle;
import android.widget.TextView;

import com.appblockgames.buildings.autobuilder.mcpe.R;

import unnamed.HostActivity;

/**
 * YouTube sign-in: no sign-in service here, so the screen only says so and answers cancelled.
 */
public class ActivityGoogleSignIn extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.sign_in_unavailable);
        setContentView(text);
    }
}
