/*
 * Bundles the settings the loader reads at each load; the private constructor makes
 * createDefault() the only way to get one, and its fields never change after construction.
 */
package app.loader;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

import app.model.ImageSize;

/**
 * What the loader works with: the largest size it decodes for (the screen's), the options used
 * where a caller gives none of its own, and the folder that keeps fetched copies of http images.
 */
public final class ImageLoaderConfig {
    public final DisplayOptions defaultDisplayOptions;
    final File cacheDir;
    private final ImageSize maxImageSize;

    private ImageLoaderConfig(ImageSize maxImageSize, DisplayOptions defaultDisplayOptions, File cacheDir) {
        this.maxImageSize = maxImageSize;
        this.defaultDisplayOptions = defaultDisplayOptions;
        this.cacheDir = cacheDir;
    }

    /**
     * The defaults are the display's pixel size as the largest decode size, an untouched Builder
     * (no stub, no memory cache, async loading, no power-of-two rounding), and an images subfolder
     * of the app cache dir, which fetch() creates on its first download.
     */
    public static ImageLoaderConfig createDefault(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ImageLoaderConfig(new ImageSize(metrics.widthPixels, metrics.heightPixels),
                new DisplayOptions.Builder().build(), new File(context.getCacheDir(), "images"));
    }

    public ImageSize getMaxImageSize() {
        return maxImageSize;
    }
}
