/*
 * Checks the home screen on its own: the timing of the ad progress overlay and the activity each
 * of the eight tiles starts. Clicks only record intents here, so one home screen serves every
 * tile.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityApkList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityAudioList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityDocumentList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityImageList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityOthersList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityVcfList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityVideoList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityZipList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void adOverlayHidesTwoSecondsAfterTheAdError() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View overlay = home.findViewById(R.id.fb_AD_Layout_Progress);
        // The two checks bracket the two-second mark: the overlay is still shown at 1900 ms and
        // gone by 2100 ms after setup.
        Screens.advance(1900);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        Screens.advance(200);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void eightTilesOpenEightLists() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Paired by index with the activity classes below, so the two arrays must keep the same
        // order.
        int[] tiles = {R.id.lin_music, R.id.lin_image, R.id.lin_video, R.id.lin_document, R.id.lin_apk, R.id.lin_Zip,
                R.id.lin_vcf_files, R.id.lin_other_files};
        Class<?>[] lists = {ActivityAudioList.class, ActivityImageList.class, ActivityVideoList.class,
                ActivityDocumentList.class, ActivityApkList.class, ActivityZipList.class, ActivityVcfList.class,
                ActivityOthersList.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Taking the recorded intent removes it, so each pass sees only its own tile's start.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(lists[i].getName(), intent.getComponent().getClassName());
            // Only this flag is checked; other flags on the intent are allowed.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
