/*
 * Builds a context whose resources resolve against a chosen locale, copying the current
 * configuration so other settings stay.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {

    /** A context whose resources use the locale. */
    public static Context updateLocale(Context context, Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // The given context keeps its locale; only the returned one uses the new one.
        return context.createConfigurationContext(config);
    }
}
