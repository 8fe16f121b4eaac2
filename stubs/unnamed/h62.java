/*
 * Stand-in for the page indicator library's animation type (com.rd.animation.type.AnimationType),
 * under the name the app's code uses for it.
 */
package unnamed;

public enum h62 {
    /**
     * Only SLIDE exists here.
     */
    SLIDE
}
