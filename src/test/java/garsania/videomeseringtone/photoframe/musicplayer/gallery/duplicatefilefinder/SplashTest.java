/*
 * Starts the app's launcher activity and checks its loading dots and the hand-over timing. The
 * activity is found through the package manager's launch intent rather than by class name. The
 * dots are hidden at start and shown with a ScalingDotsIndicator by 500 ms; by 5000 ms
 * ActivitySecondSplash has been started and the splash is finishing.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.wang.avi.AVLoadingIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.loading.ScalingDotsIndicator;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.ActivitySecondSplash;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void launcherShowsDotsThenHandsOverToSecondSplash() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the test also checks
        // which activity that entry names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type, launch).setup().get();

        AVLoadingIndicatorView avi = splash.findViewById(R.id.avi);
        assertEquals(View.INVISIBLE, avi.getVisibility());
        Screens.advance(500);
        assertEquals(View.VISIBLE, avi.getVisibility());
        assertTrue(avi.getIndicator() instanceof ScalingDotsIndicator);

        // 4500 ms more, so 5000 ms after setup in all.
        Screens.advance(4500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivitySecondSplash.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
