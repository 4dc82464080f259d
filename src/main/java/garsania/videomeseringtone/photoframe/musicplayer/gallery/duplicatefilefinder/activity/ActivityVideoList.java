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

import app.adapter.VideoAdapter;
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

public class ActivityVideoList extends AppCompatActivity {
    private List<String> checkSums;
    private Context context;
    private List<HashMap<String, String>> items;
    private List<HashMap<String, String>> originals;
    private DisplayMetrics metrics;
    private int screenWidth;
    private RecyclerView recyclerView;
    Button deleteButton;
    private TextView noVideoText;
    private ScanProgressDialog progressDialog;
    VideoAdapter adapter;
    InterstitialAd interstitialAd;
    RelativeLayout progressLayout;

    // initialize all lists and integer
    {
        checkSums = new ArrayList<>();
        originals = new ArrayList<>();
        items = new ArrayList<>();
        screenWidth = 0;
    }

    // task to find duplicate videos in background
    final class ScanTask extends AsyncTask<Void, Void, Void> {
        private ScanTask() {
        }

        // this method will scan all videos and find out the duplicate videos and add them
        // adapter to display duplicate videos in one list
        private Void scan() {
            // clear all list which will contains duplicate videos; items is a new list, so the
            // grid's adapter keeps reading the old one until onPostExecute
            items = new ArrayList<>();
            originals.clear();
            checkSums.clear();

            // The file types searched for duplicates; gif is included alongside the video formats.
            final String[] extensions = new String[]{"mp4", "avi", "wmv", "gif", "mkv"};
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            List<File> files = new ArrayList<>();
            if (folder.isDirectory()) {
                files = (List<File>) FileUtils.listFiles(folder, extensions, true);
            }

            for (int i = 0; i < files.size(); i++) {
                try {
                    // get checksum value
                    String checkSum = computeMd5(files.get(i).getAbsolutePath());
                    if (checkSums.contains(checkSum)) {
                        // if md5 value is already exists , then video is duplicate.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("path", files.get(i).getAbsolutePath());
                        // DeleteTask reads this flag and deletes only entries holding "yes".
                        // Duplicates start as "no" and originals as "yes".
                        map.put("check", "no");
                        // add duplicate video path to the list
                        items.add(map);

                        // now we have to find out the original of this duplicate video

                        for (int j = 0; j < originals.size(); j++) {
                            if (originals.get(j).get("check_sum").equals(checkSum)) {
                                // we will match the checksum with original list file and
                                // add the original to display in the list with the duplicate video.
                                //noinspection Java8MapApi
                                HashMap<String, String> originalMap = new HashMap<>();
                                // The original is appended after each of its duplicates, and the
                                // duplicate becomes the original for the next copy. Files A, B, C
                                // with equal content give B(no), A(yes), C(no), B(yes), so
                                // deleting keeps only C.
                                originalMap.put("path", originals.get(j).get("path"));
                                originalMap.put("check", "yes");
                                // the original is added right after its duplicate
                                items.add(originalMap);
                                originals.get(j).put("path", files.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        // this video is not duplicate video . So add this video checksum to all original list
                        checkSums.add(checkSum);
                        HashMap<String, String> uniqueMap = new HashMap<>();
                        uniqueMap.put("check_sum", checkSum);
                        uniqueMap.put("path", files.get(i).getAbsolutePath());
                        originals.add(uniqueMap);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }
            return null;
        }

        protected Void doInBackground(Void... params) {
            return scan();
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // A new adapter is built on each scan over the shared items list, and it is given half
            // the screen width.
            recyclerView.setAdapter(new VideoAdapter(ActivityVideoList.this, items, screenWidth / 2));

            // When no duplicates are found, the grid is hidden and the no-video text is shown
            // instead.
            if (items.size() == 0) {
                noVideoText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noVideoText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }

    // calculate the MD5 checksum of a file
    public static String computeMd5(String filePath)
            throws IOException, NoSuchAlgorithmException {
        String result = "";
        final InputStream inputStream = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        try {
            int length = inputStream.read(buffer);
            // The first read happens before the loop. For an empty file it returns -1, the length
            // guard skips the update, and the result is the digest of no bytes.
            do {
                if (length > 0) {
                    digest.update(buffer, 0, length);
                }
                length = inputStream.read(buffer);
            } while (length != -1);
        } finally {
            inputStream.close();
        }

        for (final byte b : digest.digest()) {
            // Adding 0x100 forces three hex digits so substring(1) keeps two, with a leading zero.
            // For example, byte 0x0a gives 10+256=266, which is "10a" and becomes "0a". Byte -1
            // masks to 255, giving 511, which is "1ff" and becomes "ff". The 16-byte digest
            // becomes 32 characters.
            result += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    // task to delete files in background
    final class DeleteTask extends AsyncTask<Void, Void, Void> {
        private DeleteTask() {
            adapter = new VideoAdapter(ActivityVideoList.this, items, screenWidth);
        }

        // this method will delete all the files which user has selected
        private Void deleteChecked() {
            for (int i = 0; i < items.size(); i++) {
                try {
                    // get selected files to delete
                    if (items.get(i).get("check").equals("yes")) {
                        File file = new File(items.get(i).get("path"));
                        if (file.exists()) {
                            // if file exists in sd card then delete it.
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception", e.getMessage());
                }
            }
            return null;
        }

        protected Void doInBackground(Void... params) {
            return deleteChecked();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Rescans after deleting so the grid no longer lists the removed files.
            new ScanTask().execute();
        }
    }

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
        setContentView(R.layout.activity_videos);

        //setup FB add
        progressLayout = findViewById(R.id.fb_AD_Layout_Progress);
        progressLayout.setVisibility(View.VISIBLE);

        // progressLayout is visible while the ad loads. To stop loading after some time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);


        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter));
        // Set a listener to get notified on changes or when the user interact with the ad.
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
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                //If ad not load it will stop loading after delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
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
        deleteButton = findViewById(R.id.btn_delete);//get Button for delete selected items
        progressDialog = new ScanProgressDialog(this);
        noVideoText = findViewById(R.id.txt_no);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // screenWidth stays 0 until this point. Adapters created before it would receive 0.
        screenWidth = metrics.widthPixels;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView = findViewById(R.id.grid_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoAdapter(this, items, screenWidth);


        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog to ask the user about deletion

                final Dialog dialog = new Dialog(ActivityVideoList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                LinearLayout btn_cancel = (LinearLayout) dialog.findViewById(R.id.btn_cancel);
                LinearLayout btn_yes = (LinearLayout) dialog.findViewById(R.id.btn_yes);


                // Deletion is not started here directly. It starts only from the callbacks
                // onAdFailedToLoad(int) and onAdClosed() below.
                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //show interstitialAd
                        final ActivityVideoList activityVideoList = ActivityVideoList.this;

                        final LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                        // The loading dialog cannot be cancelled by the user. It is dismissed only
                        // in the callbacks onAdLoaded() and onAdFailedToLoad(int).
                        loadingDialog.setCancelable(false);
                        loadingDialog.show(activityVideoList.getFragmentManager(), "");
                        final com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activityVideoList);
                        admobInterstitial.setAdUnitId(activityVideoList.getResources().getString(R.string.intershial));
                        admobInterstitial.loadAd(new AdRequest.Builder().build());
                        admobInterstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                admobInterstitial.show();
                                loadingDialog.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                loadingDialog.dismiss();
                                Log.e("admob Fail to load", ":-" + String.valueOf(i));
                                activityVideoList.new DeleteTask().execute();

                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdClosed() {
                                activityVideoList.new DeleteTask().execute();
                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdClicked() {

                            }
                        });


                        // The question dialog closes right after the request is set up, without
                        // waiting for any callback.
                        dialog.dismiss();

                    }
                });
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });
                dialog.show();

            }
        });

        // Runs last because onPreExecute and onPostExecute use progressDialog, recyclerView,
        // noVideoText and screenWidth, which are all set above.
        new ScanTask().execute();

    }
}
