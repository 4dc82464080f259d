/*
 * Scans external storage for .vcf files, groups them by the MD5 of their contents, and shows the
 * repeated files in a two-column grid. onCreate starts FindDuplicatesTask. The delete button opens
 * a confirmation dialog, then an AdMob interstitial, and only when that ad closes or fails to load
 * does DeleteDuplicatesTask run, which in turn starts a fresh FindDuplicatesTask. Both tasks share
 * the checksums, originalFiles and fileList fields: the lists are filled on a background thread
 * and read on the UI thread in onPostExecute. Opening the screen also loads an Audience Network
 * interstitial behind a timed progress overlay.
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

import app.adapter.VcfAdapter;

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

public class ActivityVcfList extends AppCompatActivity {
    VcfAdapter adapter;
    Button deleteButton;
    InterstitialAd interstitialAd;
    RelativeLayout progressLayout;
    private Context context;
    private RecyclerView recyclerView;
    private DisplayMetrics metrics;
    /**
     * Holds each distinct MD5 seen in the current scan, added together with its originalFiles
     * entry, so a contains hit always has a matching entry there. The lookup is a linear scan of
     * the list.
     */
    private List<String> checksums = new ArrayList<>();
    /**
     * Each map holds "check_sum" and "path". The path moves forward to the newest copy each time
     * another file with the same checksum turns up.
     */
    private List<HashMap<String, String>> originalFiles = new ArrayList<>();
    /**
     * Backs both the grid and the delete pass. Every map has a "path" and a "check" of "yes" or
     * "no", so get("check") in DeleteDuplicatesTask never returns null.
     */
    private List<HashMap<String, String>> fileList = new ArrayList<>();
    /**
     * Full display width in pixels. The grid's adapter gets half of it, one share per column.
     */
    private int screenWidth = 0;
    private ScanProgressDialog loadingDialog;
    private TextView noFilesText;

    /**
     * Returns the file's MD5 as 32 lowercase hex characters, so files with identical bytes get
     * equal strings whatever their names. Read errors propagate to the caller, with the stream
     * closed.
     */
    public static String computeMd5(String path) throws IOException, NoSuchAlgorithmException {
        String returnVal = "";
        InputStream input = new FileInputStream(path);
        byte[] buffer = new byte[1024];
        MessageDigest md5Hash = MessageDigest.getInstance("MD5");
        int numRead = 0;
        try {
            // read returns -1 at end of file, which ends the loop. A 0-byte read is skipped by the
            // > 0 test so only real data reaches the digest.
            while (numRead != -1) {
                numRead = input.read(buffer);
                if (numRead > 0) md5Hash.update(buffer, 0, numRead);
            }
        } finally {
            input.close();
        }
        byte[] md5Bytes = md5Hash.digest();

        for (byte b : md5Bytes) {
            // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero. Byte 5
            // gives 261, "105", then "05". Byte -1 masks to 255, giving 511, "1ff", then "ff".
            returnVal += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // interstitialAd is always created in onCreate before this can run, and destroy releases
        // the ad's resources.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcf);

        progressLayout = (RelativeLayout) findViewById(R.id.fb_AD_Layout_Progress);
        // The overlay covers the screen while the first ad loads and is hidden after 5 seconds at
        // the latest, whatever the ad does.
        progressLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public final void run() {
                progressLayout.setVisibility(View.GONE);
            }
        }, 5000);

        // This ad shows itself as soon as it loads, hiding the overlay first, so the user sees no
        // separate trigger.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_ad_inter));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            public final void onInterstitialDisplayed(Ad ad) {
            }

            public final void onInterstitialDismissed(Ad ad) {
            }

            public final void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // On a load error the overlay goes away after 2 seconds. The 5-second timer above
                // still runs and hides it again harmlessly.
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        progressLayout.setVisibility(View.GONE);
                    }
                }, 2000);

            }

            public final void onAdLoaded(Ad ad) {


                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    progressLayout.setVisibility(View.GONE);
                    interstitialAd.show();

                }
            }

            public final void onAdClicked(Ad ad) {
            }

            public final void onLoggingImpression(Ad ad) {
            }

        };

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();

        context = this;
        deleteButton = findViewById(R.id.btn_delete);
        loadingDialog = new ScanProgressDialog(ActivityVcfList.this);
        noFilesText = (TextView) findViewById(R.id.txt_no);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // Two columns, which is why onPostExecute passes screenWidth / 2 to each new adapter.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView = (RecyclerView) findViewById(R.id.grid_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        // The grid is not bound here. onPostExecute sets its own adapter after each scan, and
        // DeleteDuplicatesTask reassigns this field.
        adapter = new VcfAdapter(ActivityVcfList.this, fileList, screenWidth);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Cancel only closes the dialog. Yes starts the ad-then-delete sequence.
                final Dialog dialog = new Dialog(ActivityVcfList.this);
                dialog.setContentView(R.layout.dialog_box);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.txt_title);
                dialog.findViewById(R.id.txt_msg);
                LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.btn_cancel);
                LinearLayout yesLayout = (LinearLayout) dialog.findViewById(R.id.btn_yes);
                yesLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view2) {

                        // The non-cancelable loading fragment covers the wait for the AdMob ad.
                        // Every branch that ends the wait dismisses it, except onAdClosed, which
                        // runs after onAdLoaded already did.
                        final LoadingDialogFragment loadingFragment = new LoadingDialogFragment();
                        loadingFragment.setCancelable(false);
                        final ActivityVcfList activity = ActivityVcfList.this;
                        loadingFragment.show(activity.getFragmentManager(), "");
                        // A new AdMob interstitial is built for every confirmed delete, so each
                        // deletion waits on a fresh ad request.
                        final com.google.android.gms.ads.InterstitialAd admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
                        admobInterstitial.setAdUnitId(activity.getResources().getString(R.string.intershial));
                        admobInterstitial.loadAd(new AdRequest.Builder().build());
                        admobInterstitial.setAdListener(new AdListener() {

                            public final void onAdFailedToLoad(int i) {
                                loadingFragment.dismiss();
                                Log.e("admob Fail to load", ":-".concat(String.valueOf(i)));
                                new DeleteDuplicatesTask().execute();

                            }

                            public final void onAdOpened() {
                            }

                            // Deletion also starts from this branch. Exactly one of
                            // onAdFailedToLoad(int) or onAdClosed() has to run for the confirmed
                            // delete to happen.
                            public final void onAdClosed() {
                                new DeleteDuplicatesTask().execute();
                            }

                            public final void onAdLeftApplication() {
                            }

                            public final void onAdClicked() {
                            }

                            public final void onAdLoaded() {
                                // The ad is shown before the fragment is dismissed, so the screen
                                // underneath is not exposed between the two.
                                admobInterstitial.show();
                                loadingFragment.dismiss();
                                Log.e("admob AdLoaded", ":-");
                            }
                        });


                        // The confirmation dialog closes right away. The ad listener set above
                        // runs later and starts the deletion.
                        dialog.dismiss();

                    }
                });
                cancelLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view2) {
                        dialog.dismiss();
                    }
                });
                dialog.show();


            }
        });
        // The first scan starts as soon as the views are set up. Until it finishes, the grid has
        // no adapter.
        new FindDuplicatesTask().execute();
    }

    /**
     * A raw AsyncTask: params and result are unused. onPreExecute and onPostExecute run on the UI
     * thread, and doInBackground runs on a worker thread.
     */
    final class FindDuplicatesTask extends AsyncTask {
        private FindDuplicatesTask() {
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        /**
         * Empties all three lists first, so a rerun after deletion rebuilds from scratch instead of
         * appending to the last scan. fileList is a new list, so the grid's adapter keeps reading
         * the old one until onPostExecute.
         */
        protected final Object doInBackground(Object[] params) {
            fileList = new ArrayList<>();
            originalFiles.clear();
            checksums.clear();

            // FileUtils takes extensions without the dot and matches them in any folder below the
            // root, because of the true recursion flag.
            String[] extension = {"vcf"};
            File rootDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            // If the storage root is not a directory, the list is empty, fileList stays empty and
            // the no-files text is shown.
            List<File> list = rootDirectory.isDirectory() ? (List<File>) FileUtils.listFiles(rootDirectory, extension, true) : new ArrayList<File>();


            // The first file seen with a checksum becomes the original and is not listed on its
            // own. Each later match adds two entries: the duplicate marked "no", then its original
            // marked "yes", and the duplicate becomes the original for the next match. Three
            // identical files A, B, C give B(no), A(yes), C(no), B(yes), so deleting keeps only C.
            // Which file counts as the original depends on the order FileUtils.listFiles returns.
            for (int i = 0; i < list.size(); i++) {
                try {
                    // A file that cannot be hashed is logged and skipped. It enters neither list,
                    // and the loop goes on with the next file.
                    String checkSum = computeMd5(list.get(i).getAbsolutePath());
                    if (checksums.contains(checkSum)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("path", list.get(i).getAbsolutePath());
                        map.put("check", "no");
                        fileList.add(map);
                        // This search always finds a match, because each checksum in checksums was
                        // added together with one originalFiles entry carrying it.
                        for (int j = 0; j < originalFiles.size(); j++) {
                            if (originalFiles.get(j).get("check_sum").equals(checkSum)) {
                                HashMap<String, String> originalMap = new HashMap<>();
                                originalMap.put("path", originalFiles.get(j).get("path"));
                                originalMap.put("check", "yes");
                                fileList.add(originalMap);
                                // The current file becomes the reference for the next copy. This
                                // is what produces the chained pairs described above.
                                originalFiles.get(j).put("path", list.get(i).getAbsolutePath());
                                break;
                            }
                        }
                    } else {
                        checksums.add(checkSum);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("check_sum", checkSum);
                        map.put("path", list.get(i).getAbsolutePath());
                        originalFiles.add(map);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("exception is", e.getMessage());
                }
            }


            return null;
        }

        @SuppressLint({"WrongConstant"})
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            // A new adapter is built on each scan because doInBackground replaced fileList with a
            // new list, and the old adapter still points at the previous one.
            recyclerView.setAdapter(new VcfAdapter(ActivityVcfList.this, fileList, screenWidth / 2));
            // An empty result, from no .vcf files or no repeats, hides the grid and shows the
            // no-files text instead.
            if (fileList.size() == 0) {
                noFilesText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            } else {
                noFilesText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);


            }

        }
    }

    final class DeleteDuplicatesTask extends AsyncTask {
        private DeleteDuplicatesTask() {
            // The constructor runs on the calling UI thread, before doInBackground. It points the
            // adapter field at the fileList from the last scan.
            adapter = new VcfAdapter(ActivityVcfList.this, fileList, screenWidth);
        }

        /**
         * Deletes only entries marked "yes", which are the earlier copies. Copies marked "no" are
         * kept.
         */
        protected final Object doInBackground(Object[] params) {
            // Each entry is handled in its own try, so a failure on one path does not stop the
            // rest from being processed.
            int i = 0;
            while (i < fileList.size()) {
                try {
                    if (fileList.get(i).get("check").equals("yes")) {
                        File file = new File(fileList.get(i).get("path"));
                        // The existence check skips files already deleted by an earlier entry.
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    Log.e("exception", ex.getMessage());
                }
                i++;
            }
            return null;
        }


        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Rescanning rebuilds all three lists from the files still on disk, so the grid shows
            // what is left after deletion.
            new FindDuplicatesTask().execute();
        }
    }
}
