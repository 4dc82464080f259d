/*
 * Plain int constants instead of an enum, carried by SizeSource.scaleType() into the sample-size
 * choice; the private constructor stops instances.
 */
package app.model;

/**
 * How an image is fitted to its target's size.
 */
public final class ScaleType {
    /**
     * The whole image fits inside the target.
     */
    public static final int FIT_INSIDE = 0;
    /**
     * The image covers the target, and what overflows is cut off.
     */
    public static final int CROP = 1;

    private ScaleType() {
    }
}
