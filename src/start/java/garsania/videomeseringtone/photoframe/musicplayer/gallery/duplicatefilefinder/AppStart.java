/*
 * Drives the app from its launcher activity through each screen it starts, within one 20-second
 * budget shared by all screens. Each screen is built and brought to the resumed state, and any
 * pending permission request is granted. The main looper is then advanced in 100 ms steps until
 * the screen either starts another activity, which becomes the next screen, or shows a fully
 * filled grid of apps, whose names and icon sizes are printed before the run ends. The photoset
 * url is pointed at the local server first, so every fetch reads files from disk.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import flickr.PhotosetServer;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.FlickrConstants;

/**
 * The app's start under Robolectric, its host here: launches the manifest's launcher activity as
 * Android would, follows each screen it opens, answers the storage permission request as a user
 * who allows it, and prints each screen it reaches. The photoset comes from the stand-in server on
 * 127.0.0.1, serving src/start/photoset. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        PhotosetServer server = new PhotosetServer(new File("src/start/photoset"));
        // Only the host part is swapped, so the path and query of photosetUrl stay as they are;
        // this has to happen before any screen reads the field.
        FlickrConstants.photosetUrl = FlickrConstants.photosetUrl.replace("https://api.flickr.com", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The deadline is set once and checked by both loops, so a screen that never moves on
        // can't hang the run.
        long deadline = System.currentTimeMillis() + 20_000;
        while (intent != null && System.currentTimeMillis() < deadline) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null) {
                System.out.println("  asks for " + String.join(", ", request.requestedPermissions) + ": allowed");
                Screens.answerPermissions(screen, PackageManager.PERMISSION_GRANTED);
                // Granting leaves the system permission activity in the started-intent queue;
                // taking it off here keeps the loop below from treating it as the next screen.
                shadow.getNextStartedActivity(); // the system's permission screen
            }
            intent = null;
            // Each pass runs up to 100 ms of main-looper work, including delayed posts, then
            // checks whether the screen started another activity or finished filling its grid.
            while (intent == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadow.getNextStartedActivity();
                GridView grid = screen.findViewById(R.id.listimage);
                // The grid counts as ready when it has child views and one for every adapter item,
                // so an empty or partly filled grid keeps the loop waiting.
                if (grid != null && grid.getChildCount() > 0 && grid.getChildCount() == grid.getCount()) {
                    // The pause lets background icon loads finish, and the idle() after it runs
                    // the results they posted to the main thread before the icons are read.
                    Thread.sleep(500);
                    shadowOf(Looper.getMainLooper()).idle();
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        TextView name = grid.getChildAt(i).findViewById(R.id.tvAppName);
                        ImageView icon = grid.getChildAt(i).findViewById(R.id.ivAppIcon);
                        System.out.println("  app: " + name.getText() + "(icon " + icon.getDrawable().getIntrinsicWidth()
                                + "x" + icon.getDrawable().getIntrinsicHeight() + ")");
                    }
                    System.out.println("Reached " + screen.getClass().getSimpleName() + ", waiting for a tap.");
                    server.stop();
                    return;
                }
                Thread.sleep(10);
            }
        }
        // Reached when the deadline passes, or a screen neither starts another activity nor shows
        // a ready grid in time.
        server.stop();
    }
}
