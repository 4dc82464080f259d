/*
 * Checks the storage write permission, then builds a grid of apps fetched from a Flickr photoset.
 * Each photo title carries a display name and a package id in brackets. onCreate either calls
 * setupViews at once or asks for the permission, and onRequestPermissionsResult calls setupViews
 * once the answer settles. setupViews wires the start, share and rate buttons and the grid, then
 * calls fetchPhotos, which queues a Volley request through AppController and fills photos and the
 * adapter when the JSON arrives. Tapping a cell opens that package's store page, and back must be
 * pressed twice within two seconds to leave.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySecondSplash extends AppCompatActivity {
    private ImageView shareButton;
    private ImageView rateButton;
    private ImageView tapToStartView;
    private GridView gridView;
    private AppListAdapter adapter;
    /**
     * Shared with AppListAdapter as the same list object; grid positions index it, so item clicks
     * read the title at the clicked position.
     */
    private ArrayList<PhotoInfo> photos = new ArrayList<>();

    /**
     * Code passed with requestPermissions and matched in onRequestPermissionsResult; grants under
     * any other code are not counted.
     */
    private int permissionRequestCode = 123;
    private Uri shareUri;
    /**
     * Checked in onCreate and requested when missing; onRequestPermissionsResult checks the
     * rationale for entry 0 only.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Tag given to AppController for the photoset request.
     */
    public  String requestTag = "string_req";

    /**
     * Runs after the permission step settles, from onCreate or onRequestPermissionsResult; it sets
     * the listeners and starts the network fetch.
     */
    private void setupViews() {

        TextView acc_name = (TextView) findViewById(R.id.acc_name);
        Typeface boldFont = Typeface.createFromAsset(getAssets(), "BreeSerif-Regular.ttf");
        acc_name.setTypeface(boldFont);

        gridView = (GridView) findViewById(R.id.listimage);
        tapToStartView = (ImageView) findViewById(R.id.tap_to_start);
        shareButton = (ImageView) findViewById(R.id.ic_share);
        rateButton = (ImageView) findViewById(R.id.ic_rate);
        tapToStartView.setOnClickListener(new
                                                  View.OnClickListener() {
                                                  @Override
                                                  public final void onClick(View view) {
                                                        startActivity(new Intent(ActivitySecondSplash.this, MainActivity.class));
                                                  }
                                              }
        );
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Decodes the banner from resources on each click and writes it as PNG so another
                // app can read a file.
                Bitmap bitmap= BitmapFactory.decodeResource(ActivitySecondSplash.this.getResources(),R.mipmap.banner);
                // Every share overwrites the same image.png in the app's external cache directory.
                File file = new File(getExternalCacheDir()+"/image.png");
                FileOutputStream output;
                try {
                    output = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                    output.close();
                } catch(Exception e) {
                    // A write failure is rethrown unchecked, and nothing in this listener catches
                    // it.
                    throw new RuntimeException(e);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
                // From Android M the file is handed out through a FileProvider whose authority is
                // the package name plus ".provider", and getUriForFile throws if no such provider
                // covers the cache path. Before M a plain file URI is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    shareUri = FileProvider.getUriForFile(ActivitySecondSplash.this, ActivitySecondSplash.this.getPackageName() + ".provider", file);
                else
                    shareUri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM,shareUri);

                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The market scheme needs a store app. With none installed, the
                // ActivityNotFoundException is swallowed and the tap does nothing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException unused) {
                }
            }
        });

        // Volley delivers the response later on the main thread, after setupViews returns, so the
        // grid listeners set below are in place before any cell appears.
        fetchPhotos();

        // Both scroll callbacks are empty, so this listener has no effect.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               // the package id is written in brackets inside the title
               String pckg_id = ActivitySecondSplash.this.photos.get(position).title.substring(ActivitySecondSplash.this.photos.get(position).title.indexOf("(")+1, ActivitySecondSplash.this.photos.get(position).title.indexOf(")"));
                // For a title such as "Photo Editor (com.example.editor)", the text between the
                // first "(" and the first ")" is com.example.editor, and the view intent opens the
                // store's web page for it. A title lacking either bracket makes substring throw.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+pckg_id));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Sends one GET for the photoset URL through the app-wide Volley queue and returns at once;
     * the listeners run later on the main thread.
     */
    private void fetchPhotos() {
        StringRequest stringRequest = new StringRequest
                (FlickrConstants.photosetUrl, new Response.Listener<String>() {
                    @Override
                    public final void onResponse(String response) {
                        // A null body is ignored, and an unparsable one ends in the catch.
                        if (response != null) {
                            try {
                                Log.e("response", ":" + String.valueOf(response));
                                JSONObject object = new JSONObject(response);
                                // Expects a "photoset" object holding a "photo" array. Any missing
                                // key throws JSONException and stops the loop, keeping the photos
                                // added so far.
                                JSONObject photoSet = object.getJSONObject("photoset");
                                JSONArray photoArray = photoSet.getJSONArray("photo");
                                for(int i=0;i<photoArray.length();i++){
                                    JSONObject photoObj = photoArray.getJSONObject(i);
                                    // getString throws on a missing key and returns numbers such
                                    // as farm as text.
                                    String id = photoObj.getString("id");
                                    String secret = photoObj.getString("secret");
                                    String server = photoObj.getString("server");
                                    String farm = photoObj.getString("farm");
                                    String title = photoObj.getString("title");
                                    String isprimary = photoObj.getString("isprimary");
                                    String ispublic = photoObj.getString("ispublic");
                                    String isfriend = photoObj.getString("isfriend");
                                    String isfamily = photoObj.getString("isfamily");
                                    String tags     = photoObj.getString("tags");
                                    String url_o    = photoObj.getString("url_o");
                                    PhotoInfo photo = new PhotoInfo();
                                    photo.id = id;
                                    photo.secret = secret;
                                    photo.server = server;
                                    photo.farm = farm;
                                    photo.title = title;
                                    photo.isPrimary = isprimary;
                                    photo.isPublic = ispublic;
                                    photo.isFriend = isfriend;
                                    photo.isFamily = isfamily;
                                    photo.tags = tags;
                                    photo.urlO = url_o;
                                    // Appended in response order, so list position equals grid
                                    // position.
                                    photos.add(photo);
                                    // A new adapter is built and set for each photo, so after n
                                    // photos the grid shows all n and the last adapter holds the
                                    // list.
                                    adapter = new AppListAdapter(ActivitySecondSplash.this, photos);
                                    gridView.setAdapter(adapter);
                                    // Selects position getCount(), one past the last index, after
                                    // each addition.
                                    gridView.setSelection(adapter.getCount());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {

                        // Failures are only logged at debug level; photos and the grid stay as
                        // they were.
                        VolleyLog.d("%s", "Error: " + error.getMessage());
                    }
                });
        // Needs the AppController singleton, which exists once the Application's onCreate has run.
        AppController.getInstance().addToRequestQueue(stringRequest, requestTag);
    }

    /**
     * True from a first back press until the two-second reset runs.
     */
    boolean exitPending;

    @Override
    public void onBackPressed() {
        // A back press at 0 ms shows the toast. A second press before 2000 ms reaches super and
        // closes the screen, while a press after the reset starts over.
        if(exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast exitMsg = Toast.makeText(this, "click BACK again to exit", Toast.LENGTH_SHORT);
            exitMsg.show();

            // Clears the flag 2000 ms after the first press; the runnable is not removed if the
            // screen closes first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_splash);
        boolean permissionAllowed = false;
        // Runtime permissions exist from M. Below that the permission is granted at install and
        // counts as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            permissionAllowed = true;
            for (String permission : permissions) {
                // Stops at the first permission not granted; all must be granted to skip the
                // request.
                permissionAllowed = permissionAllowed && ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                if (!permissionAllowed) break;
            }
        } else {
            permissionAllowed = true;
        }
        if (permissionAllowed) {
            setupViews();
        } else {
            // The answer comes asynchronously in onRequestPermissionsResult, which decides when
            // setupViews runs.
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    /**
     * Here permissions is the parameter, which hides the field. Setup runs when the count of
     * grants under this request code equals its length. Otherwise the request is made again while
     * the system would still show it, until every permission is granted; once it would not (denied
     * for good), setup runs without it. An interrupted request gives two empty arrays, 0 equals 0,
     * and setup runs.
     */
    @Override public void onRequestPermissionsResult(int requestCode,  String permissions[],  int[] grantResults) {
        int grantedCounter = 0;
        for (int i = 0; i < grantResults.length; i++) {
            // The request code is tested for each element. With another code the count stays 0, so
            // setup runs at once only if the parameter array is empty.
            if (requestCode == permissionRequestCode && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedCounter++;
            }
        }
        if (grantedCounter == permissions.length) {
            setupViews();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])) {
            ActivityCompat.requestPermissions(this, this.permissions, permissionRequestCode);
        } else {
            setupViews();
        }
    }
}
