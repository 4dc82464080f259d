/*
 * Runs ActivitySecondSplash against a local PhotosetServer built over a temporary folder of two
 * PNG files. FlickrConstants.photosetUrl is a writable static: @Before points it at the server and
 * @After restores it, so the change does not leak into later tests. The tests cover the storage
 * permission request, the grid of app titles and icons, a failed fetch, and the store, share, rate
 * and double-back actions.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import flickr.PhotosetServer;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.MainActivity;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.ActivitySecondSplash;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.FlickrConstants;

@RunWith(RobolectricTestRunner.class)
public class SecondSplashTest {
    /**
     * Prefix of a store listing; the expected URIs append a package name to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PhotosetServer server;
    private String photosetUrl;

    @Before
    public void startServer() throws Exception {
        // Each file name is a title followed by a package name in brackets. The grid must show the
        // title without the bracket part, and a click must open that package's listing.
        Screens.image(new File(folder.getRoot(), "Cleaner (com.example.cleaner).png"), Color.RED, 64, 64, Bitmap.CompressFormat.PNG);
        Screens.image(new File(folder.getRoot(), "Notes (com.example.notes).png"), Color.BLUE, 64, 64, Bitmap.CompressFormat.PNG);
        server = new PhotosetServer(folder.getRoot());
        photosetUrl = FlickrConstants.photosetUrl;
        // Only the host part is swapped, so the path and query the screen sends stay as in the
        // real constant.
        FlickrConstants.photosetUrl = photosetUrl.replace("https://api.flickr.com", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Restores the URL saved in startServer.
        FlickrConstants.photosetUrl = photosetUrl;
    }

    private ActivitySecondSplash grantedScreen() {
        // Granted before the activity is built, so the screen finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ActivitySecondSplash.class).setup().get();
    }

    private GridView filledGrid(ActivitySecondSplash screen) {
        GridView grid = screen.findViewById(R.id.listimage);
        // Both icons at 64 pixels shows that the fetched 64x64 images, not any earlier drawable,
        // are showing.
        Screens.waitUntil(() -> grid.getChildCount() == 2 && iconWidth(grid, 0) == 64 && iconWidth(grid, 1) == 64);
        return grid;
    }

    private static int iconWidth(GridView grid, int position) {
        return ((ImageView) grid.getChildAt(position).findViewById(R.id.ivAppIcon)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void asksForStoragePermissionUntilGranted() {
        ActivitySecondSplash screen = Robolectric.buildActivity(ActivitySecondSplash.class).setup().get();
        // Without a grant, setup alone must request write access to storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Denied once: Android would still show the request.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // This denial must leave a new request pending, and the next call answers that request.
        Screens.answerPermissions(screen, PackageManager.PERMISSION_DENIED);
        Screens.answerPermissions(screen, PackageManager.PERMISSION_GRANTED); // so asked again
        // Once granted, no further request may be pending.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        screen.findViewById(R.id.tap_to_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionDeniedForGoodIsNotAskedAgainAndTheScreenStillSetsUp() {
        ActivitySecondSplash screen = Robolectric.buildActivity(ActivitySecondSplash.class).setup().get();
        // With the rationale flag left false, the screen must treat this denial as final: no new
        // request, yet the grid still fills.
        Screens.answerPermissions(screen, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        filledGrid(screen);
    }

    @Test
    public void gridShowsTitlesWithoutBracketsAndFetchedIcons() {
        // Child 0 must show the red Cleaner image and child 1 must be Notes. The trim tolerates
        // spaces around the titles.
        GridView grid = filledGrid(grantedScreen());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.ivAppIcon);
        assertEquals(Color.RED, Screens.middleColor(icon));
        assertEquals("Cleaner", ((TextView) grid.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString().trim());
        assertEquals("Notes", ((TextView) grid.getChildAt(1).findViewById(R.id.tvAppName)).getText().toString().trim());
    }

    @Test
    public void failedFetchLeavesGridEmpty() throws Exception {
        // Stopped before the screen is built, so its fetch has nothing to reach.
        server.stop();
        ActivitySecondSplash screen = grantedScreen();
        // For 1.5 s of real time the looper clock moves in 50 ms steps, giving the failing request
        // time to report back on both clocks.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) Screens.advance(50);
        // The grid never gets an adapter when the fetch fails.
        assertNull(((GridView) screen.findViewById(R.id.listimage)).getAdapter());
    }

    @Test
    public void gridClickOpensTheAppsStoreListing() {
        ActivitySecondSplash screen = grantedScreen();
        GridView grid = filledGrid(screen);
        // Position 1 is Notes, so the listing opened must be for the package in the brackets of
        // its file name.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(STORE + "com.example.notes"), intent.getData());
    }

    @Test
    public void shareSendsTheBannerThroughTheFileProvider() throws Exception {
        // Clears roots left by earlier tests, so the banner's URI is built from this run's
        // folders.
        Screens.forgetFileProviderRoots();
        ActivitySecondSplash screen = grantedScreen();
        screen.findViewById(R.id.ic_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The text is the store listing of this app's own package.
        assertEquals(STORE + screen.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(screen.getPackageName() + ".provider", stream.getAuthority());
        // Decoding the shared URI through the content resolver proves that the provider serves the
        // banner file, which must be 320x120.
        Bitmap shared = BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(stream));
        assertEquals(320, shared.getWidth());
        assertEquals(120, shared.getHeight());
    }

    @Test
    public void rateOpensTheMarketAndNothingHappensWithoutOne() {
        ActivitySecondSplash screen = grantedScreen();
        screen.findViewById(R.id.ic_rate).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + screen.getPackageName()), intent.getData());

        // With activity checking on, a start that no activity resolves throws. The second click
        // passes only if the screen copes with a missing market app and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.ic_rate).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        ActivitySecondSplash screen = grantedScreen();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After two seconds the first press no longer counts, so the next press is again a first
        // one.
        Screens.advance(2000);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // A press straight after the previous one falls within the window and finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
