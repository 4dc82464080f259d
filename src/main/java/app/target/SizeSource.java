/*
 * load() passes it to getTargetSize on the calling thread, where the sides also set the cache key,
 * and reads scaleType() later, when the decode runs.
 */
package app.target;

/**
 * Where a loaded image goes: the size it is decoded for and how it is fitted. A side that is not
 * positive, such as that of a view not laid out yet, falls back to the maximum image size.
 */
public interface SizeSource {
    int width();

    int height();

    int scaleType();
}
