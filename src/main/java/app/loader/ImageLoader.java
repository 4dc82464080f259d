/*
 * Turns a uri and a size source into a bitmap that reaches an optional ImageView and a required
 * callback. load() works out the target size and a cache key on the calling thread and answers
 * from the memory cache when allowed. Otherwise it runs decode() inline or on a single background
 * thread, and decode() reads a local path directly or first downloads the uri through fetch().
 * show() is the one delivery point, and it checks viewUris so that a view only receives the latest
 * uri it was given. The singleton's cache, executor and view map are shared by every caller.
 */
package app.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.BitmapCallback;
import app.decode.IoUtils;
import app.decode.Logger;
import app.decode.SampleSizeCalculator;
import app.model.ImageSize;
import app.model.ScaleType;
import app.target.NonViewTarget;
import app.target.SizeSource;

/**
 * Loads file:// and http:// images: shows the stub at once, decodes the file (or a fetched copy)
 * at a sample size that fits the target, keeps the bitmap in memory when asked, and hands it to
 * the view and the callback on the main thread, or on the calling thread with sync loading.
 */
public final class ImageLoader {
    public static final String TAG = "ImageLoader";
    private static final int BUFFER_SIZE = 32 * 1024;
    /**
     * volatile is what the double-checked locking in getInstance relies on: a thread that reads a
     * non-null instance also sees its constructor's writes.
     */
    private static volatile ImageLoader instance;

    public volatile ImageLoaderConfig configuration;
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /**
     * One worker thread, so background decodes and downloads run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The uri each view was last given, so that a recycled row drops an older load.
     */
    private final Map<ImageView, String> viewUris = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) instance = new ImageLoader();
            }
        }
        return instance;
    }

    /**
     * Each call replaces the configuration; the memory cache stays.
     */
    public void init(ImageLoaderConfig configuration) {
        this.configuration = configuration;
    }

    public void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException("ImageLoader must be init with a configuration first");
        }
    }

    public void displayImage(String uri, final ImageView imageView, DisplayOptions options, BitmapCallback callback) {
        // Recorded before anything else, so if the same view is given another uri before this load
        // finishes, show() sees the newer uri and drops this bitmap.
        viewUris.put(imageView, uri);
        if (options.stubImage != 0) imageView.setImageResource(options.stubImage);
        load(uri, new SizeSource() {
            @Override
            public int width() {
                return imageView.getWidth();
            }

            @Override
            public int height() {
                return imageView.getHeight();
            }

            @Override
            public int scaleType() {
                return ScaleType.CROP;
            }
        }, imageView, options, callback);
    }

    public void displayImage(String uri, NonViewTarget target, DisplayOptions options, BitmapCallback callback) {
        load(uri, target, null, options, callback);
    }

    private void load(final String uri, final SizeSource target, final ImageView view, final DisplayOptions options,
                      final BitmapCallback callback) {
        checkConfiguration();
        // Read once into a local so the task keeps the cache folder it started with even if init()
        // swaps the configuration meanwhile.
        final ImageLoaderConfig config = configuration;
        final ImageSize targetSize = SampleSizeCalculator.getTargetSize(target, config.getMaxImageSize());
        final String key = uri + "_" + targetSize.width + "x" + targetSize.height;
        Bitmap cached = options.cacheInMemory ? memoryCache.get(key) : null;
        if (cached != null) {
            show(uri, view, cached, callback);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, targetSize, target.scaleType(), options.powerOf2, config.cacheDir);
                // On a failed decode nothing is delivered: the callback isn't called and a view
                // keeps its stub.
                if (bitmap == null) return;
                if (options.cacheInMemory) memoryCache.put(key, bitmap);
                if (options.syncLoading) {
                    show(uri, view, bitmap, callback);
                } else {
                    // Async results are posted to the main looper because an ImageView may only be
                    // changed on the main thread; the cache put above has already happened on the
                    // worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            show(uri, view, bitmap, callback);
                        }
                    });
                }
            }
        };
        // A sync load decodes, and for an http uri also downloads, on the caller's thread before
        // displayImage returns.
        if (options.syncLoading) task.run();
        else executor.execute(task);
    }

    private void show(String uri, ImageView view, Bitmap bitmap, BitmapCallback callback) {
        if (view != null) {
            // A view whose latest uri is a different one ignores this bitmap, and the callback
            // isn't called either.
            if (!uri.equals(viewUris.get(view))) return;
            view.setImageBitmap(bitmap);
        }
        // Called without a null check, so every caller must pass a callback.
        callback.onBitmapReady(bitmap);
    }

    /**
     * Returns null, leaving the stub in place, when the image can't be had or decoded.
     */
    private static Bitmap decode(String uri, ImageSize targetSize, int scaleType, boolean powerOf2, File cacheDir) {
        try {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : fetch(uri, cacheDir).getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; for a file that isn't an image outWidth
            // and outHeight stay non-positive and the full decode is skipped.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            Bitmap bitmap = null;
            if (options.outWidth > 0 && options.outHeight > 0) {
                ImageSize imageSize = new ImageSize(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                // inSampleSize divides each side, and the larger of the two candidates wins, which
                // gives the smaller bitmap; 4 turns 400x300 into 100x75.
                options.inSampleSize = Math.max(SampleSizeCalculator.maxRatio(imageSize),
                        SampleSizeCalculator.computeSampleSize(imageSize, targetSize, scaleType, powerOf2));
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            if (bitmap == null) Logger.error("Image can't be decoded [%s]", uri);
            return bitmap;
        } catch (IOException e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    /**
     * Fetches an http image once into the cache folder and reuses that copy after.
     */
    private static File fetch(String uri, File cacheDir) throws IOException {
        // Named by the uri's hashCode, so the same uri always maps to the same file and a later
        // load finds it already on disk.
        File file = new File(cacheDir, String.valueOf(uri.hashCode()));
        if (file.exists()) return file;
        cacheDir.mkdirs();
        // The download goes to a .part file and is renamed only after the copy completes, so a
        // failed transfer never leaves a file that the exists() check would take as a finished
        // image.
        File part = new File(cacheDir, file.getName() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = connection.getInputStream();
            os = new FileOutputStream(part);
            IoUtils.copyStream(is, os, null, BUFFER_SIZE);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
            connection.disconnect();
        }
        if (!part.renameTo(file)) throw new IOException("Can't keep " + uri);
        return file;
    }

    /**
     * Keeps the bitmap of a sync load, for the caller to take once displayImage returns.
     */
    public static final class SyncLoadingListener implements BitmapCallback {
        public Bitmap loadedImage;

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            loadedImage = bitmap;
        }
    }
}
