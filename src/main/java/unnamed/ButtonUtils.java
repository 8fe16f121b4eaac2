/*
 * Gives a button the background drawable for its ButtonStyle.
 */
package unnamed;

import android.widget.Button;

import com.appblockgames.buildings.autobuilder.mcpe.R;

public class ButtonUtils {

    public static void setStyle(Button button, ButtonStyle style) {
        // Any style but DELETE, null included, gets the primary background.
        button.setBackgroundResource(style == ButtonStyle.DELETE ? R.drawable.button_delete : R.drawable.button_primary);
    }
}
