/*
 * Finds duplicate images on external storage by MD5 checksum, shows them in a two-column grid, and
 * deletes the marked copies once the user confirms. onCreate shows a Facebook interstitial behind
 * a progress overlay, wires the delete button to a confirmation dialog, and starts ScanImagesTask.
 * The scan fills checksums, originals and imageItems on a background thread, then hands imageItems
 * to a fresh adapter on the UI thread. Confirming deletion requests an AdMob interstitial; when it
 * is closed or fails to load, DeleteImagesTask removes every file whose entry is marked "yes" and
 * then starts a new scan, which rebuilds all three lists.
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

import app.adapter.ImageAdapter;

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

public class ActivityImageList extends AppCompatActivity {


    private Context context;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Every distinct MD5 seen so far in the current scan, used only for the contains test that
     * decides whether a file repeats an earlier one.
     */
    private List<String> checksums = new ArrayList<>();
    /**
     * One map per distinct checksum, with keys "check_sum" and "path"; the path is moved to each
     * later copy as it is found, so it ends at the last file seen with that checksum.
     */
    private List<HashMap<String, String>> originals = new ArrayList<HashMap<String, String>>();
    /**
     * Grid rows and deletion list at once: each map holds "path" and "check", where "yes" marks a
     * file DeleteImagesTask deletes and "no" a copy that is kept.
     */
    private List<HashMap<String, String>> imageItems = new ArrayList<HashMap<String, String>>();
    ImageAdapter adapter;
    private ScanProgressDialog loadingDialog;
    private DisplayMetrics displayMetrics;
    /**
     * Full display width in pixels; onPostExecute passes half of it to the adapter so two items
     * fill a row.
     */
    private int screenWidth = 0;
    Button deleteButton;

    /**
     * Streams the file through MD5 in 1024-byte chunks, then hex-encodes the 16-byte digest two
     * characters per byte, giving a 32-character lowercase string. Throws if the file cannot be
     * opened or read, and the caller skips that file.
     */
    public static String computeMd5(String filename) throws IOException, NoSuchAlgorithmException {
        InputStream inputStream = new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest digest = MessageDigest.getInstance("MD5");
        int numRead = 0;
        try {
            // read returns -1 only at end of stream; a zero-length read just loops again, and the
            // numRead > 0 check keeps -1 from reaching update.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
        } finally {
            // Closing in finally releases the file handle even when a read throws partway through.
            inputStream.close();
        }
        byte[] md5Bytes = digest.digest();

        String hexValue = "";
        for (byte md5Byte : md5Bytes) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255 and encodes as "ff"
            // rather than a negative value.
            int val = md5Byte & 0xff;
            // Pads single hex digits: byte 10 gives "a", so "0" is added first to make "0a" and
            // keep each byte at exactly two characters.
            if (val < 16) {
                hexValue += "0";
            }
            hexValue += Integer.toString(val, 16);
        }
        return hexValue;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    RelativeLayout progressLayout;
    InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        // Releases the interstitial created in onCreate.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // The overlay covers the screen while the interstitial loads; it is hidden by whichever
        // comes first of the 5-second timer below, a successful load, or the 2-second delay after
        // an error.
        progressLayout = findViewById(R.id.fb_AD_Layout_Progress);
        progressLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter));
        // The listener is attached before loadAd so the load and error callbacks are not missed.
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {


                // Shows the ad as soon as it is ready and drops the overlay so it does not sit
                // above the ad.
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


        context = this;
        deleteButton = (Button) findViewById(R.id.btn_delete);
        loadingDialog = new ScanProgressDialog(this);
        emptyText = (TextView) findViewById(R.id.txt_no);
        displayMetrics = new DisplayMetrics();
        // Reads the current display size; only the width is kept, for sizing grid items.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Two columns, matching the half-width items of the adapter
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView = (RecyclerView) findViewById(R.id.grid_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(ActivityImageList.this, imageItems, screenWidth);
        // Deletion goes through a confirmation dialog; Cancel only closes it and leaves the files
        // alone.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(ActivityImageList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.btn_cancel);
                LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.btn_yes);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On confirmation nothing is deleted here: DeleteImagesTask starts only
                        // from onAdClosed or onAdFailedToLoad, so after a successful load the
                        // deletion waits until the user closes the ad.
                        ActivityImageList activity = ActivityImageList.this;
                        LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                        loadingDialog.setCancelable(false);
                        // Non-cancelable, so the user cannot act again while this flow is pending;
                        // it is dismissed in onAdLoaded() or onAdFailedToLoad(int).
                        loadingDialog.show(activity.getFragmentManager(), "");

                        com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
                        admobInterstitial.setAdUnitId(activity.getResources().getString(R.string.intershial));
                        admobInterstitial.loadAd(new AdRequest.Builder().build());
                        admobInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // The loading fragment is dismissed once the ad is on screen;
                                // deletion follows in onAdClosed.
                                admobInterstitial.show();
                                loadingDialog.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                new DeleteImagesTask().execute();
                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // A failed ad request still leads to deletion, so the user's
                                // confirmation is not lost when no ad is available.
                                loadingDialog.dismiss();
                                Log.e("admob Fail to load", ":-" + errorCode);
                                new DeleteImagesTask().execute();
                            }

                            @Override
                            public void onAdClicked() {

                            }
                        });
                        // The confirmation dialog closes right away, leaving only the
                        // non-cancelable loading fragment while the ad request is pending.
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // First scan on launch; the grid gets no adapter until this scan's onPostExecute.
        new ScanImagesTask().execute();
    }

    /**
     * Raw AsyncTask: doInBackground runs the scan off the UI thread, while onPreExecute and
     * onPostExecute show the progress dialog and install the results on the UI thread.
     */
    final class ScanImagesTask extends AsyncTask {

        private Void scanForDuplicates() {
            // Emptying all three lists lets the rescan after deletion rebuild the state from disk
            // without stale entries. imageItems is a new list, so the grid's adapter keeps reading
            // the old one until onPostExecute.
            imageItems = new ArrayList<HashMap<String, String>>();
            originals.clear();
            checksums.clear();
            List<File> files = new ArrayList<File>();
            String[] ext = {"jpg", "jpeg", "png", "bmp"};
            // Scans the whole external storage root; recursion walks every subdirectory, and only
            // files ending in one of the four extensions are returned.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File directory = new File(path);
            // If the root is not a directory, files stays empty, the scan finds nothing, and
            // onPostExecute shows the empty text.
            if (directory.isDirectory()) {
                files = (List<File>) FileUtils.listFiles(directory, ext, true);
            }
            // Files are handled in the order FileUtils.listFiles returns them; the first file seen
            // with a given checksum becomes the original.
            for (int i = 0; i < files.size(); i++) {
                try {
                    // Hashing reads every byte of every matched image, which is why this runs in
                    // the background.
                    String md5 = ActivityImageList.computeMd5(files.get(i).getAbsolutePath());
                    // A repeated checksum adds this file as "no", then adds the file seen before it
                    // as "yes". That earlier file is the one DeleteImagesTask removes.
                    if (checksums.contains(md5)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("path", files.get(i).getAbsolutePath());
                        map.put("check", "no");
                        imageItems.add(map);

                        // Stops at the first matching original, so each later copy adds exactly
                        // one "yes" entry, then takes the original's place. With three identical
                        // files A, B, C this gives B(no), A(yes), C(no), B(yes): only C is kept.
                        for (int j = 0; j < originals.size(); j++) {
                            String md5Duplicate = originals.get(j).get("check_sum");
                            if (md5Duplicate.equals(md5)) {
                                HashMap<String, String> map1 = new HashMap<String, String>();
                                map1.put("path", originals.get(j).get("path"));
                                map1.put("check", "yes");
                                imageItems.add(map1);
                                originals.get(j).put("path", files.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        checksums.add(md5);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("check_sum", md5);
                        map.put("path", files.get(i).getAbsolutePath());
                        originals.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts, so the user sees progress for the whole
            // scan.
            loadingDialog.show();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            loadingDialog.dismiss();


            // A new adapter is built on each scan so the grid shows the list just rebuilt; items
            // are sized to half the screen width for two columns.
            recyclerView.setAdapter(new ImageAdapter(ActivityImageList.this, imageItems, screenWidth / 2));
            // With no duplicates imageItems is empty, so the grid is hidden and the empty-state
            // text is shown instead.
            if (imageItems.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return scanForDuplicates();
        }
    }

    /**
     * Runs the deletion off the UI thread, then chains a rescan so the grid reflects what is left
     * on disk.
     */
    final class DeleteImagesTask extends AsyncTask {

        private DeleteImagesTask() {
            adapter = new ImageAdapter(ActivityImageList.this, imageItems, screenWidth);
        }

        private Void deleteDuplicates() {
            int i = 0;
            while (i < imageItems.size()) {
                try {
                    // Only "yes" entries are deleted; "no" entries keep the surviving copy of each
                    // checksum, so one file of every duplicate group stays.
                    if (imageItems.get(i).get("check").equals("yes")) {
                        File file = new File(imageItems.get(i).get("path"));
                        // Skips paths already gone, for example a file listed twice as "yes" in a
                        // group of three or more copies.
                        if (file.exists()) {
                            // The boolean result is not checked; a file that could not be deleted
                            // is found again by the rescan and shown as a duplicate.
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
        protected Object doInBackground(Object[] objects) {
            return deleteDuplicates();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The rescan clears and rebuilds all three lists from disk, so entries for deleted
            // files do not remain.
            new ScanImagesTask().execute();
        }
    }
}
