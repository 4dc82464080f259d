/*
 * Static helpers shared by the tests in this package. waitUntil and advance both run the main
 * looper. The first runs against a real-time deadline while background threads finish; the second
 * moves the looper's clock so delayed posts fire. startNext and answerPermissions consume what an
 * activity recorded, so each started intent or permission request can be taken only once.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: make files, run the main looper while background work (AsyncTask, Volley, the loader) ends, and start screens as Android would. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // Measured in wall-clock time, not looper time, because the work being waited on runs on
        // real threads.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs every task already posted to the main looper, which is how background results
            // reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met in time");
            try {
                // Gives background threads real time before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run on by the given time. */
    public static void advance(long millis) {
        // Runs each task that comes due within the span, in time order, so delayed posts such as
        // timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        // Consumes the recorded intent. A null intent means the activity started nothing, and the
        // helper fails at once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Passing the intent keeps its extras, and setup runs the activity through create,
            // start and resume.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes a file, with its folders. */
    public static File file(File file, String content) throws IOException {
        return file(file, content.getBytes(StandardCharsets.UTF_8));
    }

    public static File file(File file, byte[] content) throws IOException {
        // Creates any missing parent folders; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Writes a one-colour image file. */
    public static File image(File file, int color, int width, int height, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored for it.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** The colour at the middle of what an image view shows, with alpha. */
    public static int middleColor(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Reads the centre pixel, which for a 40x30 bitmap is the one at (20, 15), and ORs in
        // Color.BLACK so the alpha is always FF. Works only when the view shows a BitmapDrawable;
        // anything else throws ClassCastException.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) | Color.BLACK;
    }

    /** Forgets the FileProvider roots that an earlier test's storage folders left in its static cache. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // A private static field, so it is read with a null receiver. Clearing it makes the
        // provider rebuild its roots on next use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Answers the activity's pending permission request as the system's permission screen does. */
    public static void answerPermissions(Activity activity, int result) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same result is given for every requested permission, in the order they were asked.
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Delivered as an OK result carrying both the names and the results, the form the
        // activity's permission callback is fed from.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}
