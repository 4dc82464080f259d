/*
 * Checks ImageLoader under Robolectric with real image files written to the cache dir: the sample
 * size chosen per scale type, delivery to a view through the main thread, the opt-in memory cache,
 * and the stub surviving an undecodable file. Most loads are synchronous through a NonViewTarget
 * and a SyncLoadingListener, so the result is ready when displayImage returns.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.model.ImageSize;
import app.model.ScaleType;
import app.target.NonViewTarget;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.Screens;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageLoader loader = ImageLoader.getInstance();

    {
        // Runs for every test instance; init() only swaps the configuration, so the singleton's
        // memory cache carries over between tests, and each test uses its own file name and so its
        // own cache keys.
        loader.init(ImageLoaderConfig.createDefault(context));
    }

    /**
     * Sync loading is what lets the load helper read the listener right after displayImage.
     */
    private static DisplayOptions.Builder sync() {
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.syncLoading = true;
        return builder;
    }

    private Bitmap load(File file, int width, int height, int scaleType, DisplayOptions options) {
        String uri = "file://" + file;
        ImageLoader.SyncLoadingListener listener = new ImageLoader.SyncLoadingListener();
        loader.displayImage(uri, new NonViewTarget(uri, new ImageSize(width, height), scaleType), options, listener);
        // Null when decoding failed, since the listener was then never called.
        return listener.loadedImage;
    }

    @Test
    public void sampleSizeFollowsTheTargetAndScaleType() throws Exception {
        File image = Screens.image(new File(context.getCacheDir(), "a.png"), Color.RED, 400, 300, Bitmap.CompressFormat.PNG);
        // 400x300 into 100x100: FIT_INSIDE takes max(4, 3), CROP takes min(4, 3).
        assertEquals(100, load(image, 100, 100, ScaleType.FIT_INSIDE, sync().build()).getWidth());
        assertEquals(133, load(image, 100, 100, ScaleType.CROP, sync().build()).getWidth());
        // configure() rounds to a power of two: 2, as 400/4 x 300/4 would not cover 100x100.
        assertEquals(200, load(image, 100, 100, ScaleType.CROP, sync().configure().build()).getWidth());
    }

    @Test
    public void viewGetsTheStubAtOnceThenTheBitmapOnTheMainThreadAtScreenSize() throws Exception {
        File image = Screens.image(new File(context.getCacheDir(), "big.png"), Color.BLUE, 1280, 1280, Bitmap.CompressFormat.PNG);
        ImageView view = new ImageView(context);
        Bitmap[] delivered = new Bitmap[1];
        Thread[] thread = new Thread[1];
        DisplayOptions.Builder options = new DisplayOptions.Builder().configure();
        options.stubImage = R.drawable.ic_image;
        loader.displayImage("file://" + image, view, options.build(), bitmap -> {
            delivered[0] = bitmap;
            thread[0] = Thread.currentThread();
        });
        // The stub is set before the load is queued, so it shows at once, ahead of the background
        // decode.
        assertEquals(0xFF388E3C, Screens.middleColor(view));
        Screens.waitUntil(() -> delivered[0] != null);
        // The callback ran on the test's own thread, which is the main looper thread here, not on
        // the loader's worker.
        assertSame(Thread.currentThread(), thread[0]);
        // An unlaid view falls back to the 320x470 screen: CROP by powers of two gives 2.
        assertEquals(640, delivered[0].getWidth());
        assertEquals(Color.BLUE, Screens.middleColor(view));
    }

    @Test
    public void memoryCacheAnswersOnlyWhenAsked() throws Exception {
        File image = Screens.image(new File(context.getCacheDir(), "c.png"), Color.GREEN, 50, 50, Bitmap.CompressFormat.PNG);
        DisplayOptions.Builder cached = sync();
        cached.cacheInMemory = true;
        Bitmap first = load(image, 50, 50, ScaleType.CROP, cached.build());
        // With the file gone, the second cached load can only be answered from memory, and it
        // returns the very same bitmap.
        assertTrue(image.delete());
        assertSame(first, load(image, 50, 50, ScaleType.CROP, cached.build()));
        // Same key, but without cacheInMemory the cache isn't read, so decoding the missing file
        // fails and the result is null.
        assertNull(load(image, 50, 50, ScaleType.CROP, sync().build()));
    }

    @Test
    public void undecodableFileKeepsTheStub() throws Exception {
        File song = Screens.file(new File(context.getCacheDir(), "song.mp3"), "ID3 not a picture");
        ImageView view = new ImageView(context);
        boolean[] called = {false};
        DisplayOptions.Builder options = sync();
        options.stubImage = R.drawable.ic_music;
        loader.displayImage("file://" + song, view, options.build(), bitmap -> called[0] = true);
        // A failed decode never reaches the callback, and the view still shows the stub's color.
        assertFalse(called[0]);
        assertEquals(0xFF7B1FA2, Screens.middleColor(view));
    }
}
