/*
 * Carries the per-load settings that ImageLoader reads: callers fill a Builder's mutable fields,
 * then build() copies them into final fields, so a built options object never changes and can be
 * shared by many loads. cloneFrom() goes the other way, seeding a Builder from existing options so
 * a caller can change one setting and keep the rest.
 */
package app.loader;

/**
 * How one image is shown: the stub shown while it loads (and kept when it can't be decoded),
 * whether the bitmap is kept in memory, whether loading runs on the calling thread, and whether
 * the sample size is rounded to a power of two.
 */
public final class DisplayOptions {
    final int stubImage;
    final boolean cacheInMemory;
    final boolean syncLoading;
    final boolean powerOf2;

    private DisplayOptions(Builder builder) {
        stubImage = builder.stubImage;
        cacheInMemory = builder.cacheInMemory;
        syncLoading = builder.syncLoading;
        powerOf2 = builder.powerOf2;
    }

    public static final class Builder {
        /**
         * Drawable resource shown at once; 0 shows none.
         */
        public int stubImage;
        public boolean cacheInMemory;
        public boolean syncLoading;
        /**
         * Package-private, so code outside app.loader can turn rounding on only through
         * configure() or inherit it through cloneFrom(); a fresh Builder leaves it false.
         */
        boolean powerOf2;

        /**
         * Sets thumbnail decoding: power-of-two sample sizes, which decode faster.
         */
        public Builder configure() {
            powerOf2 = true;
            return this;
        }

        public Builder cloneFrom(DisplayOptions options) {
            stubImage = options.stubImage;
            cacheInMemory = options.cacheInMemory;
            syncLoading = options.syncLoading;
            powerOf2 = options.powerOf2;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
