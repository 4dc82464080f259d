/*
 * Works out how far to shrink a bitmap when decoding: an integer sample size for subsampling, a
 * float scale for resizing, a target size from a view, and a ratio that keeps an image under the
 * GPU texture limit. Both sizing methods follow the scale type: FIT_INSIDE makes the image fit
 * within the target, CROP only needs it to cover the target.
 */
package app.decode;

import android.opengl.GLES10;

import app.model.ImageSize;
import app.model.ScaleType;
import app.target.SizeSource;

/**
 * 采样比例计算,计算最佳适应比例
 */
public final class SampleSizeCalculator {
    private static ImageSize maxTextureSize;

    static {
        final int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // A query result below 2048, including 0, is raised to 2048.
        final int animationMaxTextureSize = Math.max(maxSize[0], 2048);
        maxTextureSize = new ImageSize(animationMaxTextureSize, animationMaxTextureSize);
    }

    public static int maxRatio(ImageSize imageSize) {
        int width = imageSize.width;
        int height = imageSize.height;

        int maxTextureWidth = maxTextureSize.width;
        int maxTextureHeight = maxTextureSize.height;

        // With a 2048 limit, 5000x3000 gives max(ceil 2.44, ceil 1.46) = 3.
        return Math.max((int) Math.ceil((float) width / maxTextureWidth),
                (int) Math.ceil((float) height / maxTextureHeight));
    }

    public static int computeSampleSize(ImageSize imageSize, ImageSize targetSize, int scaleType,
                                        boolean powerOf2) {
        int width = imageSize.width;
        int height = imageSize.height;
        int targetWidth = targetSize.width;
        int targetHeight = targetSize.height;

        int widthScale = width / targetWidth;
        int heightScale = height / targetHeight;

        int scale = 1;
        if (scaleType == ScaleType.FIT_INSIDE) {
            if (powerOf2) {
                // Halves while either side is still at least its target: 4000x3000 into 1000x1000
                // goes 2000x1500, then 1000x750, giving 4; the non-power branch gives max(4, 3) =
                // 4.
                while (width / 2 >= targetWidth || height / 2 >= targetHeight) {
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.max(widthScale, heightScale); //max
            }
        } else if (scaleType == ScaleType.CROP) {
            if (powerOf2) {
                // Halves only while both sides stay at least the target, so the image still covers
                // it: 4000x3000 into 1000x1000 stops at 2000x1500, giving 2; the non-power branch
                // gives min(4, 3) = 3.
                while (width / 2 >= targetWidth && height / 2 >= targetHeight) {
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.min(widthScale, heightScale); //min
            }
        }

        // An image smaller than its target yields 0 from integer division, so the result is never
        // below 1.
        if (scale < 1) {
            scale = 1;
        }

        return scale;
    }

    public static ImageSize getTargetSize(SizeSource viewSrc, ImageSize maxSize) {
        int width = viewSrc.width();
        // Each side with no measured size falls back to the maximum size separately.
        if (width <= 0) width = maxSize.width;

        int height = viewSrc.height();
        if (height <= 0) height = maxSize.height;

        return new ImageSize(width, height);
    }

    public static float computeScale(ImageSize imageSize, ImageSize targetSize,
                                     int scaleType, boolean powerOf2) {
        int width = imageSize.width;
        int height = imageSize.height;
        int targetWidth = targetSize.width;
        int targetHeight = targetSize.height;

        float scale = 1;
        float scaleWidth = (float) width / targetWidth;
        float scaleHeight = (float) height / targetHeight;
        int destWidth;
        int destHeight;

        // FIT_INSIDE fits the relatively larger side to the target and CROP the relatively smaller
        // one.
        boolean resize = (scaleType == ScaleType.FIT_INSIDE && scaleWidth >= scaleHeight) ||
                (scaleType == ScaleType.CROP && scaleWidth < scaleHeight);

        if (resize) {
            destWidth = targetWidth;
            destHeight = (int) (height / scaleWidth);
        } else {
            destWidth = (int) (width / scaleHeight);
            destHeight = targetHeight;
        }

        // 4000x3000 into 1000x1000 FIT_INSIDE gives 1000x750, both smaller, so 0.25; with powerOf2
        // any change of both sides counts, so 500x400 gives 1000x800 and a scale of 2.0.
        boolean shouldDownscale = (!powerOf2 && (destWidth < width && destHeight < height)) ||
                (powerOf2 && (destWidth != width && destHeight != height));

        if (shouldDownscale) {
            scale = destWidth / (float) width;
        }

        return scale;
    }
}
