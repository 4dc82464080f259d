/*
 * Robolectric tests that drive the eight duplicate lists the way a user reaches them. Each test
 * writes files under external storage, builds a fresh home screen, clicks the list's tile, and
 * starts the activity it asked for with Screens.startNext. The first scan counts as done once the
 * grid has an adapter. Rows are then read back through their path text and check box after
 * scrolling to them. Most tests loop over LISTS, so one table drives the per-type checks.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityPhotoView;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.MainActivity;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class DuplicateListsTest {
    /** Each list's tile, file types, view MIME type (null: the photo view) and stub icon colour. */
    private static final Object[][] LISTS = {
            {R.id.lin_music, new String[]{"mp3", "wav", "wma", "ogg"}, "audio/*", 0xFF7B1FA2},
            {R.id.lin_image, new String[]{"jpg", "jpeg", "png", "bmp"}, null, 0xFF388E3C},
            {R.id.lin_video, new String[]{"mp4", "avi", "wmv", "gif", "mkv"}, "video/*", 0xFFD32F2F},
            {R.id.lin_document, new String[]{"txt", "pdf", "doc", "html", "xls", "rtf"}, "application/*", 0xFF1976D2},
            {R.id.lin_apk, new String[]{"apk"}, "application/*", 0xFF9E9D24},
            {R.id.lin_Zip, new String[]{"zip"}, "application/*", 0xFF6D4C41},
            {R.id.lin_vcf_files, new String[]{"vcf"}, "application/*", 0xFFF57C00},
            {R.id.lin_other_files, new String[]{"js", "css", "dat", "nomedia", "cache", "emptyshow"}, "application/*", 0xFF546E7A},
    };

    /**
     * All test files go under this folder, and the rows' expected paths are built from it, so the
     * scans must cover it.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    /** Opens a list from its tile on the home screen and waits for its first scan. */
    private static Activity open(int tile) {
        // A new home screen per call, so each pass of a LISTS loop opens its list from a clean
        // start rather than from a home screen already left.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(tile).performClick();
        Activity list = Screens.startNext(home);
        // A non-null adapter is the only sign of a finished scan that these tests use; until it
        // appears, waitUntil keeps running the looper so background results reach the views.
        Screens.waitUntil(() -> grid(list).getAdapter() != null);
        return list;
    }

    private static RecyclerView grid(Activity list) {
        return list.findViewById(R.id.grid_view);
    }

    /** The row RecyclerView shows at a position, scrolled to. */
    private static View row(Activity list, int position) {
        // RecyclerView binds holders only near the visible range, so without the scroll a far
        // position would have no holder and the wait would fail after ten seconds.
        grid(list).scrollToPosition(position);
        Screens.waitUntil(() -> grid(list).findViewHolderForAdapterPosition(position) != null);
        return grid(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String path(View row) {
        return ((TextView) row.findViewById(R.id.txt_path)).getText().toString();
    }

    private static CheckBox box(View row) {
        return row.findViewById(R.id.check_box);
    }

    /**
     * Writes the same content to a/name and a/b/copy-name, giving two byte-identical files in
     * different folders, and returns the copy.
     */
    private File pair(String name, String content) throws Exception {
        Screens.file(new File(storage, "a/" + name), content);
        return Screens.file(new File(storage, "a/b/copy-" + name), content);
    }

    @Test
    public void scanListsEachLaterCopyThenItsFirstSeenFileOnly() throws Exception {
        // Only the mp3 pair matches: other.mp3 differs in content, and song.txt is identical to
        // the pair but is not an audio type, so the list must hold exactly two rows.
        pair("song.mp3", "the same song");
        Screens.file(new File(storage, "a/other.mp3"), "another song");
        Screens.file(new File(storage, "a/song.txt"), "the same song");
        Activity list = open(R.id.lin_music);

        assertEquals(2, grid(list).getAdapter().getItemCount());
        View copy = row(list, 0);
        View first = row(list, 1);
        // The first row comes unticked and the second ticked. The tick and delete tests rely on
        // this, taking row 0 as the file to keep and row 1 as the one to delete.
        assertFalse(box(copy).isChecked());
        assertTrue(box(first).isChecked());
        // Compared as sets, so the test does not fix which of the two paths the scan met first.
        assertEquals(new HashSet<>(Arrays.asList(storage + "/a/song.mp3", storage + "/a/b/copy-song.mp3")),
                new HashSet<>(Arrays.asList(path(copy), path(first))));
        assertEquals(View.GONE, list.findViewById(R.id.txt_no).getVisibility());
    }

    @Test
    public void noDuplicatesShowsTheNoItemsText() throws Exception {
        // Different contents in different folders means no duplicates, so the empty-list text must
        // replace the grid.
        Screens.file(new File(storage, "a/one.zip"), "one");
        Screens.file(new File(storage, "a/b/two.zip"), "two");
        Activity list = open(R.id.lin_Zip);
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no).getVisibility());
        assertEquals(View.GONE, grid(list).getVisibility());
    }

    @Test
    public void eachListFindsItsTypesShowsItsIconAndOpensRowsWithItsMimeType() throws Exception {
        // Clearing the cache makes FileProvider rebuild its roots from this test's storage folder
        // before the content URIs below are built.
        Screens.forgetFileProviderRoots();
        for (Object[] spec : LISTS) {
            // Every list's pairs exist at once, so each list must filter by type. Music, with four
            // extensions, must show 8 rows; the other-files list, with six, must show 12.
            for (String type : (String[]) spec[1]) pair("file." + type, "content of " + type);
        }
        for (Object[] spec : LISTS) {
            String[] types = (String[]) spec[1];
            Activity list = open((Integer) spec[0]);
            assertEquals(2 * types.length, grid(list).getAdapter().getItemCount());
            for (int i = 0; i < 2 * types.length; i++) {
                String type = path(row(list, i)).substring(path(row(list, i)).lastIndexOf('.') + 1);
                assertTrue(type, Arrays.asList(types).contains(type));
            }
            View row = row(list, 0);
            assertEquals(spec[3], Screens.middleColor(row.findViewById(R.id.image_view)));
            row.performClick();
            Intent intent = shadowOf(list).getNextStartedActivity();
            // A null MIME type marks the image list. Its rows open ActivityPhotoView with the file
            // path as the path extra instead of a view intent.
            if (spec[2] == null) {
                assertEquals(ActivityPhotoView.class.getName(), intent.getComponent().getClassName());
                assertEquals(path(row), intent.getStringExtra("path"));
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(list.getPackageName() + ".provider", intent.getData().getAuthority());
                assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
                // Reading the URI through the content resolver proves it resolves to the row's own
                // file, since each pair holds "content of " plus its extension.
                try (InputStream in = list.getContentResolver().openInputStream(intent.getData())) {
                    assertEquals("content of " + type(path(row)), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                assertEquals(spec[2], intent.getType());

                // With activity checking on, a start that no activity resolves throws
                // ActivityNotFoundException. The second click passes only if the list copes with
                // that and starts nothing. Checking is turned off again so the next list's first
                // click is recorded.
                shadowOf(list.getApplication()).checkActivities(true); // no app takes it: nothing happens
                row.performClick();
                assertNull(shadowOf(list).getNextStartedActivity());
                shadowOf(list.getApplication()).checkActivities(false);
            }
        }
    }

    /**
     * Text after the last dot: file.mp3 gives mp3. A path with no dot gives the whole string,
     * because lastIndexOf returns -1 and the substring starts at 0.
     */
    private static String type(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Test
    public void tickingAndUntickingABoxChangesItsRow() throws Exception {
        pair("card.vcf", "BEGIN:VCARD");
        Activity list = open(R.id.lin_vcf_files);
        // Ticks the unticked row 0 and unticks row 1.
        box(row(list, 0)).performClick();
        box(row(list, 1)).performClick();
        // Rebinding every holder from the adapter's data shows whether the clicks changed the
        // stored state and not just the CheckBox widgets.
        grid(list).getAdapter().notifyDataSetChanged();
        assertTrue(box(row(list, 0)).isChecked());
        assertFalse(box(row(list, 1)).isChecked());
    }

    @Test
    public void confirmedDeleteRemovesTheYesFilesAndRescans() throws Exception {
        // One pair per list, named with the list's first type. The content carries the tile id, so
        // the pairs of different lists never match each other.
        for (Object[] spec : LISTS) pair("kept." + ((String[]) spec[1])[0], "content of " + spec[0]);
        for (Object[] spec : LISTS) {
            Activity list = open((Integer) spec[0]);
            // Row 0 starts unticked and row 1 ticked, so row 1 is the file that delete should
            // remove.
            File no = new File(path(row(list, 0)));
            File yes = new File(path(row(list, 1)));

            list.findViewById(R.id.btn_delete).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancel must close the dialog and delete nothing.
            dialog.findViewById(R.id.btn_cancel).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(yes.exists());

            list.findViewById(R.id.btn_delete).performClick();
            // Kept so the wait below can tell when the rescan installs a new adapter.
            RecyclerView.Adapter<?> before = grid(list).getAdapter();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            Screens.waitUntil(() -> grid(list).getAdapter() != before);
            assertFalse(yes.exists());
            assertTrue(no.exists());
            // After the rescan only one file of the pair is left, so no duplicates remain.
            assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no).getVisibility());
            assertEquals(2, before.getItemCount()); // the rescan left the shown rows alone
        }
    }

    @Test
    public void unavailableStorageShowsTheNoItemsTextInEachList() {
        // File.delete removes only an empty folder, so this also asserts that the storage starts
        // empty. The lists then scan a folder that does not exist.
        assertTrue(storage.delete());
        for (Object[] spec : LISTS) {
            Activity list = open((Integer) spec[0]);
            assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no).getVisibility());
        }
    }

    @Test
    public void imageRowsShowTheirOwnThumbnailsAndOpenInThePhotoView() throws Exception {
        // Red 2000x2000 and blue 40x30 pairs. The blue files hold PNG data under a .jpg name.
        Screens.image(new File(storage, "a/red.png"), Color.RED, 2000, 2000, Bitmap.CompressFormat.PNG);
        Screens.image(new File(storage, "a/b/red.png"), Color.RED, 2000, 2000, Bitmap.CompressFormat.PNG);
        Screens.image(new File(storage, "a/blue.jpg"), Color.BLUE, 40, 30, Bitmap.CompressFormat.PNG);
        Screens.image(new File(storage, "a/b/blue.jpg"), Color.BLUE, 40, 30, Bitmap.CompressFormat.PNG);
        Activity list = open(R.id.lin_image);
        // On the 320-pixel-wide screen this is 160. The wait below needs every thumbnail, whether
        // its source is 2000 or 40 pixels wide, to reach exactly that width.
        int half = list.getResources().getDisplayMetrics().widthPixels / 2;
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            ImageView thumbnail = row.findViewById(R.id.image_view);
            Screens.waitUntil(() -> thumbnail.getDrawable().getIntrinsicWidth() == half);
            // .png rows must be red and .jpg rows blue, so each row shows its own file's
            // thumbnail.
            assertEquals(path(row).endsWith(".png") ? Color.RED : Color.BLUE, Screens.middleColor(thumbnail));
        }

        // Either row 0 is red or, when the blue pair comes first, row 2 is. This relies on the two
        // files of a pair being listed next to each other.
        View red = path(row(list, 0)).endsWith(".png") ? row(list, 0) : row(list, 2);
        red.performClick();
        ActivityPhotoView photo = Screens.startNext(list);
        PhotoView view = photo.findViewById(R.id.photo_view);
        // 2000x2000 cropped into the 320x470 screen: min(2000/320, 2000/470) = 4.
        assertEquals(500, view.getDrawable().getIntrinsicWidth());
        assertEquals(Color.RED, Screens.middleColor(view));
        assertNotEquals(0, view.getDrawable().getIntrinsicHeight());
    }
}
