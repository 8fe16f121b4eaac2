/*
 * Subclasses handle clicks in onViewClick, which is reached only through this filter.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within half a second.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    private long lastClick;

    public abstract void onViewClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // The gap is measured from the last accepted click: taps at 0, 300 and 600 ms run the
        // first and the third.
        if (now - lastClick < 500) return;
        lastClick = now;
        onViewClick(view);
    }
}
