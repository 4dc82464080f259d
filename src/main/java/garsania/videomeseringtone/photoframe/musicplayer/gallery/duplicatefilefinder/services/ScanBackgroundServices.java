/*
 * Hashes the jpg and png files under external storage with MD5 and keeps one entry per distinct
 * hash. onStartCommand posts scanRunnable to the handler built in onCreate on the main thread. The
 * runnable starts a ScanTask, which lists and hashes the files on a background thread through
 * computeMd5 and fills hashes. The runnable and the task share the scanning flag and the handler:
 * once scanning is true, each run reposts the runnable ten hours ahead, so scans repeat while the
 * service lives.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ScanBackgroundServices extends Service {
    /**
     * Created in onCreate; both the first post and every ten-hour repost go through it.
     */
    private Handler handler;
    /**
     * Distinct MD5 hex strings from the latest scan, in the order the files were listed; replaced
     * by a new empty list when a scan starts.
     */
    public List<String> hashes;
    @Override
    @SuppressLint({"WrongConstant"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.handler.post(this.scanRunnable);
        // The system recreates the service after killing it, and onStartCommand posts the
        // runnable again.
        return START_STICKY;
    }

    /**
     * False after onCreate. Each run and each scan set it true, and only onCreate and the
     * runnable's loop set it false.
     */
    public Boolean scanning;

    /**
     * Reads the file in 1024-byte chunks and returns 32 lowercase hex characters. A missing or
     * unreadable file throws before any hashing; a read error throws with the file closed.
     */
    public static String computeMd5(String path) throws IOException, NoSuchAlgorithmException {
        String hex = "";
        InputStream fileInputStream = new FileInputStream(path);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        try {
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                if (read > 0) {
                    md5.update(buffer, 0, read);
                }
            }
        } finally {
            fileInputStream.close();
        }
        for (byte b : md5.digest()) {
            // Adding 256 forces three hex digits, so substring(1) keeps a leading zero: byte 10
            // gives 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511, "1ff", then "ff".
            hex = hex + Integer.toString((b & 255) + 256, 16).substring(1);
        }
        return hex;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        this.scanning = Boolean.valueOf(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients get no interface; the service works through
        // onStartCommand.
        return null;
    }

    final class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... params) {
            return scanStorage();
        }

        private ScanTask() {
        }

        private Void scanStorage() {
            ScanBackgroundServices.this.scanning = Boolean.valueOf(true);
            List files = null;
            // Each scan starts from an empty list, so hashes of deleted files drop out.
            ScanBackgroundServices.this.hashes = new ArrayList();
            String[] extensions = {"jpg", "png"};
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (file.isDirectory()) {
                // Walks subdirectories too; the extensions are matched as file-name suffixes and
                // are given without a dot.
                files = (List) org.apache.commons.io.FileUtils.listFiles(file, extensions, true);
            }
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    try {
                        String md5 = ScanBackgroundServices.computeMd5(((File) files.get(i)).getAbsolutePath());
                        // contains keeps the first copy only, so two identical images give one
                        // hash.
                        if (!ScanBackgroundServices.this.hashes.contains(md5)) {
                            ScanBackgroundServices.this.hashes.add(md5);
                        }
                    } catch (Exception e) {
                        // A file that cannot be read is logged and skipped, and the loop goes on.
                        e.printStackTrace();
                        Log.e("exception is", e.getMessage());
                    }
                }
                return null;
            }
            return null;
        }
    }

    final class ScanRunnable implements Runnable {
        @Override
        public final void run() {
            // The repost waits ten hours. The body clears its own
            // condition, so it runs at most once per call.
            while (ScanBackgroundServices.this.scanning.booleanValue()) {
                ScanBackgroundServices.this.scanning = Boolean.valueOf(false);
                ScanBackgroundServices.this.handler.postDelayed(ScanBackgroundServices.this.scanRunnable, DateUtils.HOUR_IN_MILLIS * 10);
            }
            // On the first run after onCreate, scanning is false, so no repost is queued. Setting
            // it true here makes each later run queue the next one.
            ScanBackgroundServices.this.scanning = Boolean.valueOf(true);
            new ScanTask().execute();
        }
    }

    private Runnable scanRunnable = new ScanRunnable();
}
