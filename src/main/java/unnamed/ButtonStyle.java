/*
 * The two looks a button can take, applied through ButtonUtils.setStyle.
 */
package unnamed;

public enum ButtonStyle {
    PRIMARY, DELETE
}
