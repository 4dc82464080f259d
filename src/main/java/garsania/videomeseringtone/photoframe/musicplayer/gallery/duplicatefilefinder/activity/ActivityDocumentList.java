/*
 * Finds document files on external storage that share an MD5 checksum, shows them in a two-column
 * grid, and deletes the earlier copies on request. onCreate shows a progress overlay, loads a
 * Facebook interstitial, wires the delete button to a confirmation dialog and starts
 * DuplicateScanTask. That task lists files with findDocuments and hashes each with computeMd5. It
 * fills the shared lists checksums, uniqueFiles and fileEntries, then installs a fresh
 * DocumentAdapter or shows the empty text. Confirming deletion loads an AdMob interstitial, and
 * once that fails or is closed, DuplicateDeleteTask deletes files and then reruns the scan so the
 * grid matches the disk again.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services.ScanProgressDialog;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.LoadingDialogFragment;

import app.adapter.DocumentAdapter;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityDocumentList extends AppCompatActivity {
    Button deleteButton;
    DocumentAdapter gridAdapter;
    private Context context;
    private RecyclerView recyclerView;
    private DisplayMetrics metrics;
    /**
     * Shown in DuplicateScanTask.onPreExecute and dismissed in its onPostExecute, so it covers
     * each scan, including the rescans after a deletion.
     */
    private ScanProgressDialog progressDialog;
    private TextView emptyText;

    /**
     * Streams the file in 1024-byte chunks into an MD5 digest and returns the 16-byte result as 32
     * lowercase hex characters.
     */
    public static String computeMd5(String filePath) throws IOException, NoSuchAlgorithmException {
        String hash = "";
        InputStream fis = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        try {
            do {
                numRead = fis.read(buffer);
                // read returns -1 at end of stream, and only the bytes actually read are fed to
                // the digest, so a short last chunk adds no stale buffer bytes.
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            // Closing in finally releases the stream even when a read throws, and the exception
            // still reaches the caller.
            fis.close();
        }
        for (byte b : complete.digest()) {
            // Adding 256 gives every byte a three-digit hex form, so substring(1) keeps exactly
            // two digits with any leading zero: byte 0x0A gives 10+256=266, which is "10a", kept
            // as "0a".
            hash = hash + Integer.toString((b & 255) + 256, 16).substring(1);
        }
        return hash;

    }

    // Collects the document files below the given directory, or none if it is not a directory
    static List findDocuments(String dirPath) {
        String[] extensions = {"txt", "pdf", "doc", "html", "xls", "rtf"};
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            // The search is recursive into all subdirectories, and extensions are given without
            // the dot, as FileUtils.listFiles expects.
            return (List) FileUtils.listFiles(dir, extensions, true);
        }
        return new ArrayList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    InterstitialAd interstitialAd;
    RelativeLayout progressLayout;

    @Override
    protected void onDestroy() {
        // interstitialAd is always assigned in onCreate, so it exists here once onCreate has run.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        // The overlay covers the screen while the interstitial loads and is hidden after at most 5
        // seconds, even if no ad callback arrives.
        progressLayout =  (RelativeLayout)findViewById(R.id.fb_AD_Layout_Progress);
        progressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressLayout.setVisibility(View.GONE);

            }
        },5000);

        interstitialAd = new InterstitialAd(this,getString(R.string.fb_ad_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // On a load error the overlay is hidden after 2 seconds, which may come before the
                // 5-second timer does.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressLayout.setVisibility(View.GONE);

                    }
                }, 2000L);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown, and the overlay hidden early, only when the ad reports itself
                // as loaded.
                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {


                } else {
                    progressLayout.setVisibility(View.GONE);
                    interstitialAd.show();

                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();

        this.context = this;
        this.deleteButton = (Button) findViewById(R.id.btn_delete);
        this.progressDialog = new ScanProgressDialog(this);
        this.emptyText = (TextView) findViewById(R.id.txt_no);
        this.metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        // Width in pixels, which the scan task halves so that each of the two grid columns gets
        // half of it.
        this.screenWidth = this.metrics.widthPixels;
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        this.recyclerView = (RecyclerView) findViewById(R.id.grid_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);
        // This adapter is not attached to recyclerView here; the grid's adapter is set in
        // DuplicateScanTask.onPostExecute once the scan has filled fileEntries.
        this.gridAdapter = new DocumentAdapter(this, this.fileEntries, this.screenWidth);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ActivityDocumentList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                ((LinearLayout) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                LinearLayout btn_yes = (LinearLayout) dialog.findViewById(R.id.btn_yes);

                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ActivityDocumentList activity = ActivityDocumentList.this;
                        final LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                        loadingDialog.setCancelable(false);
                        // The non-cancelable loading dialog blocks input until the AdMob ad either
                        // loads or fails.
                        loadingDialog.show(activity.getFragmentManager(), "");
                        final com.google.android.gms.ads.InterstitialAd mAdmobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
                        mAdmobInterstitial.setAdUnitId(activity.getResources().getString(R.string.intershial));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdmobInterstitial.loadAd(adRequest);
                        mAdmobInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int error) {
                                loadingDialog.dismiss();
                                Log.e("admob Fail to load", ":-" + error);
                                // When the AdMob interstitial fails to load, deletion starts
                                // straight away. Otherwise it starts from onAdClosed().
                                new DuplicateDeleteTask().execute();
                            }

                            @Override
                            public void onAdLoaded() {
                                // Deletion does not start here but in onAdClosed, after the user
                                // leaves the shown ad.
                                mAdmobInterstitial.show();
                                loadingDialog.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                new DuplicateDeleteTask().execute();
                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdClicked() {
                            }
                        });
                        // The confirmation dialog closes at once, while the ad request is still
                        // pending.
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The first scan starts only after all views and progressDialog are set up, because its
        // onPreExecute and onPostExecute use them.
        new DuplicateScanTask().execute();
    }

    final class DuplicateScanTask extends AsyncTask<Void, Void, Void> {
        private DuplicateScanTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and always returns null, so all results travel through
            // the activity's fields.
            return findDuplicates();
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ActivityDocumentList.this.progressDialog.dismiss();
            ActivityDocumentList activity = ActivityDocumentList.this;
            // A new adapter is built over the newly created fileEntries list, so the grid switches
            // to this scan's results only here on the UI thread.
            activity.recyclerView.setAdapter(new DocumentAdapter(activity, activity.fileEntries, ActivityDocumentList.this.screenWidth / 2));
            // With no duplicates found, the empty text replaces the grid.
            if (ActivityDocumentList.this.fileEntries.size() == 0) {
                ActivityDocumentList.this.emptyText.setVisibility(View.VISIBLE);
                ActivityDocumentList.this.recyclerView.setVisibility(View.GONE);
                return;
            }
            ActivityDocumentList.this.emptyText.setVisibility(View.GONE);
            ActivityDocumentList.this.recyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityDocumentList.this.progressDialog.show();
        }

        /**
         * Builds fileEntries as pairs. Each file whose checksum was seen before is added with
         * check "no", followed by the file seen before it with check "yes", whose place it then
         * takes. Files with a unique checksum never appear in fileEntries.
         */
        private Void findDuplicates() {
            // Emptying all three lists lets the scan rerun after a deletion without stale entries.
            // fileEntries is a new list, so the grid's adapter keeps reading the old one until
            // onPostExecute.
            ActivityDocumentList.this.fileEntries = new ArrayList();
            ActivityDocumentList.this.uniqueFiles.clear();
            ActivityDocumentList.this.checksums.clear();
            // Only the root of external storage is scanned, and files are hashed in the order
            // listFiles returns them.
            List<File> fileList = ActivityDocumentList.findDocuments(Environment.getExternalStorageDirectory().getAbsolutePath());
            for (int i = 0; i < fileList.size(); i++) {
                try {
                    String md5 = ActivityDocumentList.computeMd5(fileList.get(i).getAbsolutePath());
                    // checksums holds each distinct hash seen so far in this scan, so a hit means
                    // an earlier file had identical content.
                    if (ActivityDocumentList.this.checksums.contains(md5)) {
                        HashMap<String, String> duplicateEntry = new HashMap<>();
                        duplicateEntry.put("path", fileList.get(i).getAbsolutePath());
                        duplicateEntry.put("check", "no");
                        ActivityDocumentList.this.fileEntries.add(duplicateEntry);
                        // Worked example: files A, B and C with one hash. A only enters
                        // uniqueFiles. B adds (B,no) and (A,yes) and moves the stored path to B. C
                        // adds (C,no) and (B,yes). Deletion then removes A and B and keeps C.
                        for (int j = 0; j < ActivityDocumentList.this.uniqueFiles.size(); j++) {
                            if (ActivityDocumentList.this.uniqueFiles.get(j).get("check_sum").equals(md5)) {
                                HashMap<String, String> originalEntry = new HashMap<>();
                                originalEntry.put("path", ActivityDocumentList.this.uniqueFiles.get(j).get("path"));
                                originalEntry.put("check", "yes");
                                ActivityDocumentList.this.fileEntries.add(originalEntry);
                                // Replacing the stored path pairs the next copy with the latest
                                // one, so every copy but the last gets a "yes" entry.
                                ActivityDocumentList.this.uniqueFiles.get(j).put("path", fileList.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        // checksums and uniqueFiles grow together, so each hash in checksums has
                        // exactly one uniqueFiles entry whose check_sum matches it.
                        ActivityDocumentList.this.checksums.add(md5);
                        HashMap<String, String> uniqueEntry = new HashMap<>();
                        uniqueEntry.put("check_sum", md5);
                        uniqueEntry.put("path", fileList.get(i).getAbsolutePath());
                        ActivityDocumentList.this.uniqueFiles.add(uniqueEntry);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }
            return null;
        }
    }

    final class DuplicateDeleteTask extends AsyncTask<Void, Void, Void> {
        private DuplicateDeleteTask() {
            // Rebuilds gridAdapter from the current fileEntries at full width. It is only stored
            // in the field, and the grid shows the adapter that the next scan sets.
            ActivityDocumentList.this.gridAdapter = new DocumentAdapter(ActivityDocumentList.this, ActivityDocumentList.this.fileEntries, ActivityDocumentList.this.screenWidth);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteDuplicates();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rescanning after deletion rebuilds all three lists from the disk and refreshes the
            // grid, so deleted files drop out of it.
            new DuplicateScanTask().execute();
        }

        private Void deleteDuplicates() {
            int i = 0;
            // Walks the fileEntries list built by the most recent scan. A failure on one entry is
            // logged and the loop moves on to the next.
            while (i < ActivityDocumentList.this.fileEntries.size()) {
                try {
                    // Only entries flagged "yes" are deleted, which are the earlier files of each
                    // checksum. The copies flagged "no" stay on disk.
                    if (ActivityDocumentList.this.fileEntries.get(i).get("check").equals("yes")) {
                        File file = new File(ActivityDocumentList.this.fileEntries.get(i).get("path"));
                        // A file already gone is skipped.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception", e.getMessage());
                }
                i++;
            }
            return null;
        }
    }

    /**
     * Distinct hashes of the current scan, checked before uniqueFiles is searched.
     */
    private List<String> checksums = new ArrayList();
    /**
     * One map per distinct hash, with keys "check_sum" and "path", where path is the most recent
     * file with that hash.
     */
    private List<HashMap<String, String>> uniqueFiles = new ArrayList();
    /**
     * Maps with keys "path" and "check" ("yes" or "no"), in pairs as findDuplicates adds them. The
     * adapters and DuplicateDeleteTask read this list.
     */
    private List<HashMap<String, String>> fileEntries = new ArrayList();
    private int screenWidth = 0;
}
