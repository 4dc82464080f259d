/*
 * Gives the loader a fixed decode size and scale type for loads with no view, such as the
 * synchronous loads in tests; each getter returns the constructor's values unchanged, so the
 * target reports the same size on every load.
 */
package app.target;

import app.model.ImageSize;

/**
 * A target with a fixed size and no view: the bitmap only reaches the caller's callback. The uri
 * names the image it is for; the loader takes the one displayImage is given.
 */
public final class NonViewTarget implements SizeSource {
    private final ImageSize size;
    private final int scaleType;

    public NonViewTarget(String uri, ImageSize size, int scaleType) {
        this.size = size;
        this.scaleType = scaleType;
    }

    @Override
    public int width() {
        return size.width;
    }

    @Override
    public int height() {
        return size.height;
    }

    @Override
    public int scaleType() {
        return scaleType;
    }
}
