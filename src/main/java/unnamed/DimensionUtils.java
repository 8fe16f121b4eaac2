/*
 * Works out a grid's column count from the current screen width.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

public class DimensionUtils {

    /** Grid columns for the screen: at least the given count, one more per 180 dp above that. */
    public static int getSpanCount(int minimum, Context context) {
        Configuration config = context.getResources().getConfiguration();
        // At 800 dp wide with a minimum of 2 this gives 4; at 411 dp with a minimum of 3 it stays
        // at 3.
        return Math.max(minimum, config.screenWidthDp / 180);
    }
}
