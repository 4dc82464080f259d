/*
 * Drives ScanBackgroundServices directly: it is built and created, onStartCommand is called, and
 * the test waits on the service's public hashes list, which its scan fills from pictures under
 * external storage. A second test checks that ScanCheckReciever is declared and that its onReceive
 * runs without throwing.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityAudioList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services.ScanBackgroundServices;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services.ScanCheckReciever;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    @Test
    public void startedServiceKeepsEachDistinctPictureHashOnce() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The two identical jpgs share one hash, the png has another, and the mp3 must be skipped,
        // so exactly two hashes are expected.
        File jpg = Screens.file(new File(storage, "a/one.jpg"), "same picture");
        Screens.file(new File(storage, "a/b/two.jpg"), "same picture");
        File png = Screens.file(new File(storage, "a/three.png"), "another picture");
        Screens.file(new File(storage, "a/song.mp3"), "not a picture");

        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ScanBackgroundServices> controller =
                Robolectric.buildService(ScanBackgroundServices.class, new Intent(app, ScanBackgroundServices.class)).create();
        // Called directly, with no flags and start id 1, because create alone does not run the
        // start command.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(controller.getIntent(), 0, 1));
        // Waits for two entries, then gives the background work more real time and looper time, so
        // a third hash, if any, would appear before the checks.
        Screens.waitUntil(() -> controller.get().hashes != null && controller.get().hashes.size() >= 2);
        Thread.sleep(200);
        Screens.advance(0);
        // Built with ActivityAudioList.computeMd5, so the service must hash files the same way.
        assertEquals(new HashSet<>(Arrays.asList(ActivityAudioList.computeMd5(jpg.getPath()), ActivityAudioList.computeMd5(png.getPath()))),
                new HashSet<>(controller.get().hashes));
        // The set comparison alone would hide a hash stored twice; the size check catches it.
        assertEquals(2, controller.get().hashes.size());
    }

    @Test
    public void scanReceiverIsRegisteredAndTakesNoAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getReceiverInfo throws NameNotFoundException when the manifest lacks the receiver, and
        // that is the whole check.
        app.getPackageManager().getReceiverInfo(new ComponentName(app, ScanCheckReciever.class), 0);
        // No assertion: the call passes as long as onReceive does not throw.
        new ScanCheckReciever().onReceive(app, new Intent(app, ScanCheckReciever.class));
    }
}
