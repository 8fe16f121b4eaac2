// Stand-in for the IronSource mediation SDK, which is not served here: with no mediated network
// there is nothing to pause or resume.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
