/*
 * Scans external storage for files with a fixed set of extensions, groups them by MD5 checksum,
 * and shows the duplicates in a two-column grid. ScanFilesTask fills duplicateFiles in the
 * background and hands it to a new OthersAdapter when it finishes. DeleteFilesTask deletes the
 * entries marked "yes" and then starts a fresh ScanFilesTask, so the grid is rebuilt from disk
 * after each deletion. The delete button asks for confirmation and loads an AdMob interstitial,
 * and deletion starts once that ad closes or fails to load. A Facebook interstitial is loaded in
 * onCreate and shown as soon as it arrives.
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

import app.adapter.OthersAdapter;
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

public class ActivityOthersList extends AppCompatActivity {
    Button deleteButton;
    OthersAdapter othersAdapter;
    InterstitialAd interstitialAd;
    RelativeLayout adProgressLayout;
    private Context context;
    /**
     * Every distinct checksum seen in the current scan, added at the same time as its entry in
     * checksumEntries, so the two lists stay in step.
     */
    private List<String> checksums = new ArrayList<>();
    /**
     * One map per distinct checksum, with keys check_sum and path, where path is moved to the
     * latest file found with that checksum.
     */
    private List<HashMap<String, String>> checksumEntries = new ArrayList<>();
    /**
     * Result rows with keys path and check: "yes" marks the copy seen earlier and "no" marks the
     * one that matched it. The grid adapter is built on this list.
     */
    private List<HashMap<String, String>> duplicateFiles = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Width in pixels, set in onCreate; the scan result adapter gets half of it, one column of the
     * two-column grid.
     */
    private int screenWidth = 0;
    private DisplayMetrics displayMetrics;
    private ScanProgressDialog progressDialog;
    private TextView noDataText;

    /**
     * Runs the scan off the main thread between showing and dismissing progressDialog, then puts a
     * new adapter on the grid.
     */
    final class ScanFilesTask extends AsyncTask {
        private ScanFilesTask() {
        }

        private Void scanFiles() {
            // All three lists are emptied so a rescan after deleting starts from empty and does
            // not report files that are already gone. duplicateFiles is a new list, so the grid's
            // adapter keeps reading the old one until onPostExecute.
            duplicateFiles = new ArrayList<>();
            checksumEntries.clear();
            checksums.clear();
            // Only these extensions are matched by FileUtils.listFiles, which also recurses into
            // subdirectories because of the true argument.
            String[] extensions = new String[]{"js", "css", "dat", "nomedia", "cache", "emptyshow"};
            List<File> files = new ArrayList<>();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // If the storage root is not a directory, files stays empty and the scan reports no
            // duplicates.
            if (file.isDirectory()) {
                files = (List<File>) FileUtils.listFiles(file, extensions, true);
            }
            // The first file seen with a given checksum becomes the original in checksumEntries.
            // Every later match adds itself as "no" and the original as "yes", then becomes the
            // original. For three copies a, b, c in scan order, the list is b(no), a(yes), c(no),
            // b(yes), so deleting keeps only c.
            for (int i = 0; i < files.size(); i++) {
                try {
                    // A file that cannot be read throws here and is skipped by the catch below, so
                    // it becomes neither an original nor a duplicate.
                    String checksum = ActivityOthersList.getFileMd5(files.get(i).getAbsolutePath());
                    if (checksums.contains(checksum)) {
                        HashMap<String, String> duplicateMap = new HashMap<>();
                        duplicateMap.put("path", files.get(i).getAbsolutePath());
                        duplicateMap.put("check", "no");
                        duplicateFiles.add(duplicateMap);
                        // This loop finds the single entry for this checksum, which exists because
                        // checksums and checksumEntries are always added together in the else
                        // branch.
                        for (int j = 0; j < checksumEntries.size(); j++) {
                            if (checksumEntries.get(j).get("check_sum").equals(checksum)) {
                                HashMap<String, String> originalMap = new HashMap<>();
                                originalMap.put("path", checksumEntries.get(j).get("path"));
                                originalMap.put("check", "yes");
                                duplicateFiles.add(originalMap);
                                // Moving path to the current file makes the next match pair with
                                // it rather than with the first copy.
                                checksumEntries.get(j).put("path", files.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        checksums.add(checksum);
                        HashMap<String, String> uniqueMap = new HashMap<>();
                        uniqueMap.put("check_sum", checksum);
                        uniqueMap.put("path", files.get(i).getAbsolutePath());
                        checksumEntries.add(uniqueMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return scanFiles();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A fresh adapter is needed because scanFiles replaced duplicateFiles, so any earlier
            // adapter still holds the previous list.
            recyclerView.setAdapter(new OthersAdapter(ActivityOthersList.this, duplicateFiles, screenWidth / 2));
            // With no duplicates, the grid is hidden and the empty message is shown; the early
            // return skips the lines that show the grid.
            if (duplicateFiles.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }
            noDataText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts, and dismissed in
            // onPostExecute once the results are ready.
            progressDialog.show();
        }
    }

    final class DeleteFilesTask extends AsyncTask {
        private DeleteFilesTask() {
            othersAdapter = new OthersAdapter(ActivityOthersList.this, duplicateFiles, screenWidth);
        }

        /**
         * Deletes only the entries marked "yes", the earlier copies. Entries marked "no" stay on
         * disk.
         */
        private Void deleteFiles() {
            int i = 0;
            while (i < duplicateFiles.size()) {
                try {
                    if (duplicateFiles.get(i).get("check").equals("yes")) {
                        File file = new File(duplicateFiles.get(i).get("path"));
                        // The exists() check skips a file that an earlier entry already deleted.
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

        @Override
        protected final Object doInBackground(Object[] params) {
            return deleteFiles();
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Rescanning after deletion makes the grid drop the deleted files and show only the
            // pairs that remain.
            new ScanFilesTask().execute();
        }
    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns it as 32 lowercase hex
     * characters; an empty file still yields the digest of no input.
     */
    public static String getFileMd5(String filePath) throws IOException, NoSuchAlgorithmException {
        InputStream inputStream;
        String result = "";
        inputStream = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        int read;
        try {
            do {
                read = inputStream.read(buffer);
                // Only positive counts are fed to the digest, and -1 (end of stream) ends the
                // loop.
                if (read > 0) {
                    md5.update(buffer, 0, read);
                }
            } while (read != -1);
        } finally {
            // The finally closes the stream even when a read throws.
            inputStream.close();
        }
        for (byte b : md5.digest()) {
            // Adding 256 to the unsigned byte forces three hex digits, and substring(1) drops the
            // leading 1 so a leading zero is kept: byte 0x0A gives 10 + 256 = 266 = "10a", then
            // "0a".
            result = result + Integer.toString((b & 255) + 256, 16).substring(1);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial created in onCreate before the activity is torn down.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_others);
        adProgressLayout = (RelativeLayout) findViewById(R.id.fb_AD_Layout_Progress);
        // The ad progress overlay appears at start and is hidden after 5 seconds, or sooner when
        // the Facebook ad loads, or 2 seconds after it fails.
        adProgressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public final void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 5000);

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public final void onAdClicked(Ad ad) {
            }

            @Override
            public final void onAdLoaded(Ad ad) {
                // The ad is shown only if it actually loaded, and the overlay is hidden first so
                // it does not stay behind the ad.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    adProgressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        adProgressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public final void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public final void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public final void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
        context = this;
        deleteButton = (Button) findViewById(R.id.btn_delete);
        progressDialog = new ScanProgressDialog(this);
        noDataText = (TextView) findViewById(R.id.txt_no);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // screenWidth must be set here, before the first scan, because both tasks use it for
        // adapter widths.
        screenWidth = displayMetrics.widthPixels;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        this.recyclerView = (RecyclerView) findViewById(R.id.grid_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.othersAdapter = new OthersAdapter(this, duplicateFiles, screenWidth);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final Dialog dialog = new Dialog(ActivityOthersList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.btn_cancel);
                ((LinearLayout) dialog.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
                        loadingDialogFragment.setCancelable(false);
                        loadingDialogFragment.show(getFragmentManager(), "");
                        final com.google.android.gms.ads.InterstitialAd adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(ActivityOthersList.this);
                        adMobInterstitial.setAdUnitId(ActivityOthersList.this.getResources().getString(R.string.intershial));
                        adMobInterstitial.loadAd(new AdRequest.Builder().build());
                        adMobInterstitial.setAdListener(new AdListener() {
                            @Override
                            public final void onAdLoaded() {
                                adMobInterstitial.show();
                                loadingDialogFragment.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }

                            @Override
                            public final void onAdFailedToLoad(int errorCode) {
                                loadingDialogFragment.dismiss();
                                Log.e("admob Fail to load", ":-" + errorCode);
                                // A failed ad request still leads to deletion, so the user's
                                // confirmation is acted on either way.
                                new DeleteFilesTask().execute();
                            }

                            @Override
                            public final void onAdOpened() {
                            }

                            @Override
                            public final void onAdClosed() {
                                // Deletion starts only here or in onAdFailedToLoad. onAdLoaded() only
                                // dismisses the loading dialog.
                                new DeleteFilesTask().execute();
                            }

                            @Override
                            public final void onAdLeftApplication() {
                            }

                            @Override
                            public final void onAdClicked() {
                            }
                        });
                        // The confirmation dialog closes at once while the ad request is still
                        // pending.
                        dialog.dismiss();
                    }
                });
                cancelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The first scan starts only after the views and progressDialog exist, since its callbacks
        // use them.
        new ScanFilesTask().execute();
    }
}
