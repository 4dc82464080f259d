/*
 * Finds audio files with identical content on external storage by comparing MD5 checksums, lists
 * them in a two-column grid and deletes the earlier copies on request. onCreate shows a Facebook
 * interstitial behind a timed progress overlay, builds the grid, wires the delete button and
 * starts ScanAudioTask. That task fills checkSums, fileInfos and items off the UI thread, then
 * hands items to a new AudioAdapter. Confirming deletion loads an AdMob interstitial, and
 * DeleteAudioTask runs once that ad closes or fails to load. DeleteAudioTask removes each file
 * marked "yes" and then starts a fresh ScanAudioTask so the grid reflects the disk.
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

import app.adapter.AudioAdapter;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services.ScanProgressDialog;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList.LoadingDialogFragment;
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

/**
 * Holds the scan results in fields shared by the UI thread and the two background tasks, so a scan
 * or delete must finish before the next one reuses them.
 */
public class ActivityAudioList extends AppCompatActivity {
    AudioAdapter adapter;
    Button deleteButton;
    private Context context;
    private RecyclerView recyclerView;
    private DisplayMetrics displayMetrics;
    private ScanProgressDialog progressDialog;
    private TextView noItemText;
    InterstitialAd interstitialAd;
    /**
     * Distinct checksums met in the current scan, in the same order as fileInfos; each value
     * appears at most once.
     */
    private List<String> checkSums=new ArrayList();
    /**
     * One map per distinct checksum, holding "check_sum" and the "path" of the most recent file
     * seen with it.
     */
    private List<HashMap<String,String>> fileInfos=new ArrayList<>();
    /**
     * Rows for the grid, each with a "path" and a "check" flag of "yes" or "no"; DeleteAudioTask
     * reads the flag to pick files.
     */
    private List<HashMap<String,String>> items=new ArrayList<>();
    private int screenWidth=0;
    RelativeLayout progressLayout;
    /**
     * Hashes the whole file with MD5 and returns 32 lowercase hex characters, two per digest byte.
     * The stream is closed whether or not the read ends early; an exception from open or read
     * propagates to the caller.
     */
    public static String computeMd5(String filename) throws IOException, NoSuchAlgorithmException {
        // Filled one hex pair per digest byte by string concatenation below.
        String checksum="";
        InputStream fin = new FileInputStream(filename);
        java.security.MessageDigest md5er =
                MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[1024];
        int read;
        try {
            do {
                read = fin.read(buffer);
                // Only positive counts are hashed; the loop ends when read reports -1 for end of
                // stream.
                if (read > 0)
                    md5er.update(buffer, 0, read);
            } while (read != -1);
        } finally {
            fin.close();
        }
        byte[] digest = md5er.digest();
        for (byte aDigestArray : digest) {
            // Adding 256 forces a three-digit hex string whose leading "1" substring(1) drops,
            // keeping a leading zero: byte 0x0a gives 10+256=266, "10a", then "0a".
            checksum += Integer.toString((aDigestArray & 0xff) + 256, 16).substring(1);
        }
        return checksum;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this activity after the default back handling.
        finish();
    }
    @Override
    protected void onDestroy() {
        // Releases the Facebook interstitial created in onCreate.
        interstitialAd.destroy();
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        progressLayout = (RelativeLayout) findViewById(R.id.fb_AD_Layout_Progress);
        // The overlay covers the screen while the ad loads; the five-second timer hides it even if
        // no ad ever arrives.
        progressLayout.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);
        // The placement id comes from string resources.
        interstitialAd = new InterstitialAd(ActivityAudioList.this, getString(R.string.fb_ad_inter));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("hr", "onError:n "+adError.getErrorCode()+" "+adError.getErrorMessage());
                // On a load error the overlay stays two more seconds before hiding, unless the
                // five-second timer has already hidden it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad when it's done loading.
                if (interstitialAd != null) {
                    if (interstitialAd.isAdLoaded()) {
                        // The overlay is hidden before show so it does not sit over the returning
                        // activity.
                        progressLayout.setVisibility(View.GONE);

                        interstitialAd.show();

                    }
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
        };
        // Load a new interstitial.
        interstitialAd.setAdListener(interstitialAdListener);
        // Loading is asynchronous; the listener above receives the result later on the main
        // thread.
        interstitialAd.loadAd();

        this.context = this;

        deleteButton=(Button)findViewById(R.id.btn_delete);
        progressDialog=new ScanProgressDialog(this);
        noItemText=(TextView)findViewById(R.id.txt_no);
        displayMetrics=new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Full width in pixels; onPostExecute passes half of it to the adapter, one half per
        // column.
        screenWidth=displayMetrics.widthPixels;
        // Two columns, matching the halved width given to the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        this.recyclerView =(RecyclerView)findViewById(R.id.grid_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(layoutManager);
        adapter=new AudioAdapter(this,items,screenWidth);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog; only the yes button leads to deletion, cancel just
                // dismisses it.
                final Dialog dialog = new Dialog(ActivityAudioList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                LinearLayout yeslayout=(LinearLayout)dialog.findViewById(R.id.btn_yes);
                LinearLayout nolayout=(LinearLayout)dialog.findViewById(R.id.btn_cancel);
                yeslayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                        final ActivityAudioList activity = ActivityAudioList.this;
                        final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
                        // Not cancelable, so the user cannot back out while the AdMob ad is
                        // loading.
                        loadingDialogFragment.setCancelable(false);
                        loadingDialogFragment.show(activity.getFragmentManager(), "");
                        com.google.android.gms.ads.InterstitialAd admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
                        admobInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.intershial));
                        admobInterstitialAd.loadAd(new AdRequest.Builder().build());
                        admobInterstitialAd.setAdListener(new AdListener() {

                            @Override
                            public final void onAdLoaded() {
                                // Deletion does not start here; it waits for onAdClosed after the
                                // user dismisses the ad.
                                admobInterstitialAd.show();
                                loadingDialogFragment.dismiss();
                                Log.e("admob AdLoaded",":-");
                            }

                            @Override
                            public final void onAdFailedToLoad(int i) {
                                loadingDialogFragment.dismiss();
                                Log.e("admob Fail to load",":-"+String.valueOf(i));
                                 // A failed ad load still runs the deletion, so removing files
                                 // never depends on an ad being shown.
                                 new DeleteAudioTask().execute();
                            }

                            @Override
                            public final void onAdOpened() {
                            }

                            @Override
                            public final void onAdClosed() {
                                // Runs deletion once the shown ad is closed.
                                new DeleteAudioTask().execute();
                            }

                            @Override
                            public final void onAdLeftApplication() {
                            }

                            @Override
                            public final void onAdClicked() {
                            }
                        });
                    }
                });
                nolayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Started last so progressDialog, noItemText and recyclerView are already set when the
        // task's callbacks use them.
        new ScanAudioTask().execute();

    }



    /**
     * Runs on an AsyncTask: onPreExecute and onPostExecute on the UI thread, the scan on a worker
     * thread.
     */
    final class ScanAudioTask extends AsyncTask<Void, Void, Void>{
        private ScanAudioTask(){

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the screen with the scan dialog until onPostExecute dismisses it.
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // All three lists start empty before a rescan. If checkSums kept old values, every file
            // would match its own earlier checksum and be listed as a duplicate. items is a new
            // list, so the grid's adapter keeps reading the old one until onPostExecute.
            items=new ArrayList<>();
            fileInfos.clear();
            checkSums.clear();
            return scanAudioFiles();
        }

        private Void scanAudioFiles() {

            // Extensions are matched without the dot, as FileUtils.listFiles expects; true makes
            // the search recurse into subfolders.
            String []extensions = new String[] {"mp3","wav", "wma", "ogg"};
            List<File>audioFiles=new ArrayList<>();
            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // If external storage is not a directory the list stays empty, items stays empty and
            // the no-item text is shown.
            if (directory.isDirectory())
                audioFiles=(List<File>) FileUtils.listFiles(directory, extensions, true);



            // The first file seen with a checksum is only recorded. Each later file with the same
            // checksum adds two entries: itself marked "no", then the file seen before it marked
            // "yes", and takes that file's place. Three identical files A, B, C give B(no),
            // A(yes), C(no), B(yes), so deleting keeps only C.
            for (int i=0;i <audioFiles.size();i++) {
                try {
                    String checkSum=computeMd5(audioFiles.get(i).getAbsolutePath());
                    // A linear search of checkSums, so each file costs time in proportion to the
                    // distinct checksums already seen.
                    if(checkSums.contains(checkSum)){
                        HashMap<String,String>fileInfo=new HashMap<>();
                        fileInfo.put("path",audioFiles.get(i).getAbsolutePath());
                        fileInfo.put("check","no");
                        items.add(fileInfo);
                        for(int j=0;j <fileInfos.size();j++){
                            // Only one fileInfos entry can carry this checksum, since a checksum
                            // is added once in the else branch.
                            if(fileInfos.get(j).get("check_sum").equals(checkSum)){
                                HashMap<String,String>originalInfo=new HashMap<>();
                                originalInfo.put("path",fileInfos.get(j).get("path"));
                                originalInfo.put("check","yes");
                                items.add(originalInfo);
                                // The stored path moves to the current file, so the next copy
                                // pairs with this one instead of the first.
                                fileInfos.get(j).put("path",audioFiles.get(i).getAbsolutePath());
                                break;
                            }
                        }

                    }
                    else{
                        checkSums.add(checkSum);
                        HashMap<String,String>fileInfo=new HashMap<>();
                        fileInfo.put("check_sum",checkSum);
                        fileInfo.put("path",audioFiles.get(i).getAbsolutePath());
                        fileInfos.add(fileInfo);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception is",e.getMessage());
                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A new adapter is built over the freshly filled items list; with a 1080-pixel screen
            // each cell is given 540.
            recyclerView.setAdapter(new AudioAdapter(ActivityAudioList.this,items,screenWidth/2));

            // An empty result swaps the grid for the no-item text; otherwise the grid is shown
            // again.
            if(items.size()==0){
                noItemText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else{
                noItemText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            }
        }
    }
    final class DeleteAudioTask extends AsyncTask<Void, Void, Void> {
        /**
         * Constructed from the AdMob callbacks after the user confirmed in the dialog.
         */
        private DeleteAudioTask() {
            // Rebuilds the adapter field over the current items list at full screen width.
            adapter = new AudioAdapter(ActivityAudioList.this, items, screenWidth);
            deleteButton = (Button) findViewById(R.id.btn_delete);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes on the worker thread, using the items from the last scan.
            return deleteCheckedFiles();
        }

        private Void deleteCheckedFiles() {
            // the index advances past an item whether or not it threw
            for (int i=0;i <items.size();i++) {
                    try{
                        // Only entries marked "yes" are deleted, which are the earlier copies;
                        // entries marked "no" stay on disk.
                        if(items.get(i).get("check").equals("yes")){
                            File file = new File(items.get(i).get("path"));
                            if (file.exists()) {
                                // The boolean result is not checked; a file that stays on disk is
                                // simply found again by the next scan.
                                file.delete();
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e("exception",e.getMessage());
                    }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rescanning refreshes every list and the grid; for a group A, B, C only C remains, so
            // that group no longer appears if both deletes succeeded.
            new ScanAudioTask().execute();

        }
    }

}
