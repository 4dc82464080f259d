/*
 * Finds ZIP archives under external storage whose contents have the same MD5 and lets the user
 * delete the copies marked for removal. onCreate shows a timed ad overlay, loads an interstitial,
 * wires the delete button and starts ScanZipTask. The scan hashes each archive in the background
 * and fills gridItems and uniqueFiles, then on the UI thread hands gridItems to a fresh ZipAdapter
 * in a two-column grid. Confirming a delete loads a second interstitial. When that ad closes or
 * fails to load, DeleteDuplicatesTask removes each file whose entry is checked "yes" and starts a
 * new scan, so the grid matches what is left on disk.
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

import app.adapter.ZipAdapter;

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

public class ActivityZipList extends AppCompatActivity {

    Button deleteButton;
    ZipAdapter gridAdapter;
    InterstitialAd interstitialAd;
    RelativeLayout progressLayout;
    /**
     * Checksums already seen in the current scan, in first-seen order. It mirrors the check_sum
     * values in uniqueFiles, and the scan tests new files against it for repeats.
     */
    private List<String> checkSums = new ArrayList<>();
    /**
     * Each entry holds "check_sum" and "path" of the latest file found with that checksum.
     */
    private List<HashMap<String, String>> uniqueFiles = new ArrayList<>();
    private androidx.recyclerview.widget.RecyclerView gridView;
    private Context context;
    /**
     * Shown in the scan's onPreExecute and dismissed in its onPostExecute, so it covers every
     * scan, including the one that follows a delete.
     */
    private ScanProgressDialog progressDialog;
    /**
     * Each entry holds "path" and "check" ("yes" or "no"). The scan, the delete task and the
     * adapter share this list, and each scan replaces it.
     */
    private List<HashMap<String, String>> gridItems = new ArrayList<>();
    private TextView noDataText;
    private DisplayMetrics displayMetrics;
    /**
     * Display width in pixels, read once in onCreate; the scan's adapter gets half of it for each
     * of the two columns.
     */
    private int screenWidth = 0;

    // Returns the MD5 checksum of the file as a lowercase hex string.
    public static String computeMd5(final String path) throws IOException, NoSuchAlgorithmException {
        String result = "";
        // The stream is opened before the try, and the finally closes it even when a read throws.
        final InputStream inputStream = new FileInputStream(path);
        final byte[] buffer = new byte[1024];
        final MessageDigest complete = MessageDigest.getInstance("MD5");
        int read;

        try {
            do {
                // Only the bytes actually read go into the digest. The loop ends when read returns
                // -1 at end of stream, so an empty file adds no bytes.
                if ((read = inputStream.read(buffer)) > 0) {
                    complete.update(buffer, 0, read);
                }
            } while (read != -1);
        } finally {
            inputStream.close();
        }

        final byte[] digest = complete.digest();
        for (final byte b : digest) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
            // keeps each byte's zero padding: byte 0x0a gives 266, then "10a", then "0a". The 16
            // digest bytes therefore become 32 characters.
            result += Integer.toString((b & 0xff) + 0x100, 16)
                    .substring(1);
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
        // Releases the interstitial created in onCreate, which assigns it before any other setup.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zip);
        progressLayout = (RelativeLayout) findViewById(R.id.fb_AD_Layout_Progress);
        // The overlay covers the screen while the ad loads, and the delayed task hides it after 5
        // seconds whether or not an ad appeared.
        progressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000L);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter));

        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // After an ad error the overlay is hidden 2 seconds later, which can be sooner
                // than the 5-second timer set above.
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000L);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    progressLayout.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
        context = this;
        deleteButton = (Button) findViewById(R.id.btn_delete);
        progressDialog = new ScanProgressDialog(this);
        noDataText = (TextView) findViewById(R.id.txt_no);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Two columns, which is why the scan's onPostExecute passes half the screen width to its
        // adapter.
        GridLayoutManager gridLayout = new GridLayoutManager(this, 2);
        gridView = (RecyclerView) findViewById(R.id.grid_view);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(gridLayout);
        gridAdapter = new ZipAdapter(ActivityZipList.this, gridItems, screenWidth);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new confirmation dialog is built on each click. Yes starts the ad-then-delete
                // sequence, and Cancel only closes it.
                final Dialog dialog = new Dialog(ActivityZipList.this);
                dialog.setContentView(R.layout.dialog_box);
                // The transparent window background leaves only the dialog_box layout's own
                // background visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.btn_cancel);
                LinearLayout btnYes = (LinearLayout) dialog.findViewById(R.id.btn_yes);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion starts from callback onAdFailedToLoad(int), which also logs the
                        // int, or from onAdClosed(). onAdLoaded() only dismisses the loading
                        // dialog.
                        final com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(ActivityZipList.this);
                        admobInterstitial.setAdUnitId(ActivityZipList.this.getResources().getString(R.string.intershial));
                        final LoadingDialogFragment popupLoadingAd = new LoadingDialogFragment();
                        // Not cancelable, so the user waits on the loading dialog until an ad
                        // callback dismisses it.
                        popupLoadingAd.setCancelable(false);
                        popupLoadingAd.show(ActivityZipList.this.getFragmentManager(), "");
                        admobInterstitial.loadAd(new AdRequest.Builder().build());
                        admobInterstitial.setAdListener(new AdListener() {
                            public final void onAdLoaded() {
                                admobInterstitial.show();
                                popupLoadingAd.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }

                            public final void onAdFailedToLoad(final int i) {
                                popupLoadingAd.dismiss();
                                Log.e("admob Fail to load", ":-" + String.valueOf(i));
                                new DeleteDuplicatesTask().execute();
                            }

                            public final void onAdOpened() {
                            }

                            public final void onAdClosed() {
                                new DeleteDuplicatesTask().execute();
                            }

                            public final void onAdLeftApplication() {
                            }

                            public final void onAdClicked() {
                            }
                        });
                        // The confirmation dialog closes at once; the loading dialog shown above
                        // stays up until the ad loads or fails.
                        dialog.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // The first scan starts once the screen is built. Every later scan is started by
        // DeleteDuplicatesTask.onPostExecute.
        new ScanZipTask().execute();

    }

    /**
     * Deletes, off the UI thread, the files of gridItems entries marked "yes", then rescans.
     */
    final class DeleteDuplicatesTask extends AsyncTask<Void, Void, Void> {
        private DeleteDuplicatesTask() {
            // Replaces the gridAdapter field with an adapter over the current gridItems. That is
            // the same list object the grid's adapter got at the end of the last scan.
            gridAdapter = new ZipAdapter(ActivityZipList.this, gridItems, screenWidth);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            while (i < gridItems.size()) {
                try {
                    // Every entry the scan adds has a "check" key, so this lookup finds a value. A
                    // path can be listed twice with "yes", as B is in the scan's example. After
                    // the first delete, exists() returns false and the second entry is skipped.
                    if (gridItems.get(i).get("check").equals("yes")) {
                        File deleteFile = new File(gridItems.get(i).get("path"));
                        if (deleteFile.exists()) {
                            deleteFile.delete();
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The rescan rebuilds gridItems from the disk, so deleted files drop out of the grid
            // and any copies that remain are paired again.
            new ScanZipTask().execute();
        }
    }

    /**
     * Hashes every ZIP under external storage and lists each repeated archive together with the
     * copy it repeats.
     */
    final class ScanZipTask extends AsyncTask<Void, Void, Void> {
        private ScanZipTask() {
        }



        @Override
        protected Void doInBackground(Void... params) {

            // All three lists are reset, so each scan starts from nothing. gridItems is a new list,
            // so the grid's adapter keeps reading the old one until onPostExecute.
            gridItems = new ArrayList<>();
            uniqueFiles.clear();
            checkSums.clear();
            String[] extensions = new String[]{"zip"};
            // FileUtils.listFiles walks every subdirectory (the true flag) and keeps files with a
            // zip extension. If the root is not a directory, the list stays empty and the grid
            // shows the no-data text.
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            List<File> list = new ArrayList<>();
            if (root.isDirectory()) {
                list = (List<File>) FileUtils.listFiles(root, extensions, true);
            }
            // A repeated checksum adds the new file ("no") and the first file seen with it ("yes", to be deleted).
            for (int i = 0; i < list.size(); i++)
                try {
                    // Each file is read in full on this background thread. A file that can't be
                    // read throws, is logged below and is left out of all three lists.
                    String checkSum = computeMd5(list.get(i).getAbsolutePath());
                    // contains is a linear search of checkSums, so n files cost on the order of n
                    // squared string comparisons.
                    if (checkSums.contains(checkSum)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("path", list.get(i).getAbsolutePath());
                        map.put("check", "no");
                        gridItems.add(map);
                        // uniqueFiles holds one entry per checksum, so the first match is the only
                        // one, and the new file takes its place. With A, B and C identical in that
                        // order, gridItems gets B "no", A "yes", C "no", B "yes"; only C is kept.
                        for (int j = 0; j < uniqueFiles.size(); j++) {
                            if (uniqueFiles.get(j).get("check_sum").equals(checkSum)) {
                                map = new HashMap<>();
                                map.put("path", uniqueFiles.get(j).get("path"));
                                map.put("check", "yes");
                                gridItems.add(map);
                                uniqueFiles.get(j).put("path", list.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        // On a first sighting the checksum is recorded and the file becomes that
                        // checksum's entry in uniqueFiles. Nothing goes into gridItems, so an
                        // archive without a copy never appears in the grid.
                        checkSums.add(checkSum);
                        HashMap<String, String> map = new HashMap<>();

                        map.put("check_sum", checkSum);
                        map.put("path", list.get(i).getAbsolutePath());
                        uniqueFiles.add(map);
                    }
                } catch (Exception e) {

                    e.printStackTrace(); Log.e("exception is", e.getMessage());
                }

            return null;
        }

        @SuppressLint("WrongConstant")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background work has finished.
            progressDialog.dismiss();
            // Each cell gets half the width, to match the two-column layout manager: a 1080-pixel
            // screen gives 540.
            ZipAdapter zipAdapter = new ZipAdapter(ActivityZipList.this, gridItems, screenWidth / 2);
            gridView.setAdapter(zipAdapter);
            // An empty result shows the no-data text in place of the grid.
            if (gridItems.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                return;
            }
            noDataText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

}
