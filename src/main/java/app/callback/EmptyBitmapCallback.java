package app.callback;

import android.graphics.Bitmap;

/**
 * No-op implementation of {@link app.callback.BitmapCallback BitmapCallback}, meant to be extended where only
 * {@link app.callback.BitmapCallback#onBitmapReady(android.graphics.Bitmap)
 * onBitmapReady(Bitmap bitmap)} needs to be overridden.
 */
public class EmptyBitmapCallback implements BitmapCallback {
    /**
     * Does nothing, so the bitmap is dropped unless a subclass overrides this.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
    }
}
