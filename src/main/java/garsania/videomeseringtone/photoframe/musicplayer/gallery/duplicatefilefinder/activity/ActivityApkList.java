/*
 * Scans all of external storage for apk files on a background task, groups them by MD5 and fills a
 * two-column grid with the duplicates, each marked "no" or "yes"; only "yes" entries are deleted.
 * Deleting goes through a confirmation dialog and a Google Mobile Ads interstitial: the delete
 * task runs when that ad closes or fails to load, then rescans so the grid shows what is left. A
 * Facebook interstitial behind a covering progress overlay is loaded separately when the screen
 * opens. The scan and delete tasks share the items, fileInfos and checkSums lists, which each scan
 * rebuilds.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import app.adapter.ApkAdapter;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services.ScanProgressDialog;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.LoadingDialogFragment;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists apk files under external storage whose MD5 matches an earlier file's, and deletes the
 * entries marked "yes" after the user confirms, as the other lists do for their file types.
 */
public class ActivityApkList extends AppCompatActivity {
    Button deleteButton;
    InterstitialAd interstitialAd;
    RelativeLayout progressLayout;
    private RecyclerView recyclerView;
    private ScanProgressDialog progressDialog;
    private TextView noItemText;
    /**
     * Each distinct checksum seen in the current scan, in the order first met; a hit here marks a
     * file as a duplicate.
     */
    private List<String> checkSums = new ArrayList<>();
    /**
     * One entry per distinct checksum, holding "check_sum" and the path of the latest file found
     * with it, which is the one marked "yes" when the next copy turns up.
     */
    private List<HashMap<String, String>> fileInfos = new ArrayList<>();
    /**
     * What the grid shows and DeleteApkTask reads: maps with "path" and "check" ("yes" to delete,
     * "no" to keep), replaced by each scan.
     */
    private List<HashMap<String, String>> items = new ArrayList<>();
    /**
     * Filled in onCreate from the display width; each grid item gets half of it.
     */
    private int screenWidth = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk);
        progressLayout = (RelativeLayout) findViewById(R.id.fb_AD_Layout_Progress);
        // The overlay covers the screen while the interstitial loads; onAdLoaded, onError or the
        // 5-second timer hides it, whichever comes first.
        progressLayout.setVisibility(View.VISIBLE);
        // Hides the overlay after 5 seconds whether or not the interstitial ever loads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter));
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
                // On an ad error the overlay is hidden 2 seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown only when it reports itself loaded, and the overlay is hidden
                // before it.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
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

        deleteButton = (Button) findViewById(R.id.btn_delete);
        progressDialog = new ScanProgressDialog(this);
        noItemText = (TextView) findViewById(R.id.txt_no);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Used for the item width: a 1080-pixel-wide screen gives each of the two columns 540
        // pixels.
        screenWidth = displayMetrics.widthPixels;
        // Two columns, matching the half-width items of the adapter
        recyclerView = (RecyclerView) findViewById(R.id.grid_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button only opens a confirmation; nothing is deleted until "yes" is
                // tapped and the ad step below finishes.
                final Dialog dialog = new Dialog(ActivityApkList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        final LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                        // Not cancelable, so the user can't dismiss it while the interstitial is
                        // being requested.
                        loadingDialog.setCancelable(false);
                        loadingDialog.show(getFragmentManager(), "");
                        // A fresh interstitial is requested on every confirmation; its listener
                        // decides when deletion starts.
                        final com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(ActivityApkList.this);
                        admobInterstitial.setAdUnitId(getResources().getString(R.string.intershial));
                        admobInterstitial.loadAd(new AdRequest.Builder().build());
                        admobInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // A loaded ad is shown first; deletion waits for onAdClosed.
                                admobInterstitial.show();
                                loadingDialog.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                loadingDialog.dismiss();
                                Log.e("admob Fail to load", ":-" + errorCode);
                                // Deletion still runs when the ad fails to load.
                                new DeleteApkTask().execute();
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdClosed() {
                                // Deletion starts once the user closes the ad.
                                new DeleteApkTask().execute();
                            }

                            @Override
                            public void onAdLeftApplication() {
                            }

                            @Override
                            public void onAdClicked() {
                            }
                        });
                    }
                });
                ((LinearLayout) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The first scan starts as soon as the views are set up; its onPostExecute installs the
        // adapter.
        new ScanApkTask().execute();
    }

    final class ScanApkTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole scan and is dismissed in onPostExecute on the main
            // thread.
            progressDialog.show();
        }

        /**
         * Each file whose checksum was seen before adds itself as "no", then the file seen before it
         * as "yes", and takes that file's place, so deleting keeps only the last copy.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // A new list, so the grid's adapter keeps reading the old one until onPostExecute.
            items = new ArrayList<>();
            // Cleared so a rescan after deletion doesn't match against checksums from the previous
            // scan.
            fileInfos.clear();
            checkSums.clear();
            String[] extensions = new String[]{"apk"};
            List<File> files = new ArrayList<>();
            // The whole external storage root is walked, subfolders included, and only files with
            // the apk extension are kept.
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (directory.isDirectory()) {
                files = (List<File>) FileUtils.listFiles(directory, extensions, true);
            }
            for (int i = 0; i < files.size(); i++) {
                try {
                    // computeMd5 reads the whole file; a failure for one file is caught below, and
                    // that file is simply left out of the lists.
                    String checkSum = ActivityAudioList.computeMd5(files.get(i).getAbsolutePath());
                    // Example: copies A, B, C found in that order add B "no" and A "yes", then C
                    // "no" and B "yes"; deleting the "yes" entries removes A and B, and B is
                    // listed twice.
                    if (checkSums.contains(checkSum)) {
                        HashMap<String, String> fileInfo = new HashMap<>();
                        fileInfo.put("path", files.get(i).getAbsolutePath());
                        fileInfo.put("check", "no");
                        items.add(fileInfo);
                        // fileInfos holds exactly one entry for each checksum in checkSums, so
                        // this search finds the match and stops there.
                        for (int j = 0; j < fileInfos.size(); j++) {
                            if (fileInfos.get(j).get("check_sum").equals(checkSum)) {
                                HashMap<String, String> original = new HashMap<>();
                                original.put("path", fileInfos.get(j).get("path"));
                                original.put("check", "yes");
                                items.add(original);
                                // Moving the entry's path to this file makes it the one marked
                                // "yes" when a further copy turns up; each path is marked "yes" at
                                // most once.
                                fileInfos.get(j).put("path", files.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        checkSums.add(checkSum);
                        HashMap<String, String> fileInfo = new HashMap<>();
                        fileInfo.put("check_sum", checkSum);
                        fileInfo.put("path", files.get(i).getAbsolutePath());
                        fileInfos.add(fileInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Each scan gets a new adapter over the new items list, with items half the screen
            // width wide.
            recyclerView.setAdapter(new ApkAdapter(ActivityApkList.this, items, screenWidth / 2));
            // With no duplicates found, the no-items text replaces the grid.
            if (items.size() == 0) {
                noItemText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noItemText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    final class DeleteApkTask extends AsyncTask<Void, Void, Void> {
        /**
         * Deletes the entries marked "yes" whose file still exists.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Reads the list from the last scan; a path listed both "no" and "yes" is deleted only
            // through its "yes" entry.
            for (HashMap<String, String> item : items) {
                if (item.get("check").equals("yes")) {
                    File file = new File(item.get("path"));
                    // The exists check skips files removed since the scan; the delete result isn't
                    // checked, so a file that couldn't be removed shows up again in the rescan.
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rescans so the list shows only the files still on disk.
            new ScanApkTask().execute();
        }
    }
}
