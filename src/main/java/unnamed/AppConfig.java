package unnamed;

/**
 * Build-wide switches.
 */
public class AppConfig {
    /** True in a build that shows no ads at all. */
    public static boolean adsDisabled = false;
}
