/*
 * Immutable pair passed between targets, the config and the sample-size calculation; nothing
 * checks that the sides are positive.
 */
package app.model;

/**
 * Width and height of an image or of the area it is shown in, in pixels.
 */
public final class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
