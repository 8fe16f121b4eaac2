/*
 * The private constructor makes DialogBuilder the only way to get a dialog. Its build method
 * creates the dialog and shows it with the chosen layout and cancel setting.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog showing one layout, such as the loading indicator.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Activity activity) {
        super(activity);
    }

    public static class DialogBuilder {
        private final Activity activity;
        private int layoutRes;
        /**
         * Cancelable unless setCancelable(false) is called, which suits a loading indicator the
         * user must not dismiss.
         */
        private boolean cancelable = true;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Creates the dialog and shows it.
         */
        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(activity);
            // Call setLayout first: a layout that was never set stays 0, and 0 names no resource.
            dialog.setContentView(layoutRes);
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
