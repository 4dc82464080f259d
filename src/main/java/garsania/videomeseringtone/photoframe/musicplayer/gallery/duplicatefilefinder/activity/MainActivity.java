/*
 * Home screen that opens one list screen for each file category and shows an interstitial ad as
 * soon as it loads. onCreate raises a loading overlay, hides it after a fixed delay, on an ad
 * error or when the ad is shown, and then wires eight category tiles. Each tile starts its own
 * list activity with FLAG_ACTIVITY_CLEAR_TOP. The interstitial stays in a field for the life of
 * the activity and is destroyed in onDestroy.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

public class MainActivity extends AppCompatActivity {

    /**
     * One tile per file category. Each is looked up by id in onCreate and opens the list screen
     * for that category.
     */
    LinearLayout musicLayout, imageLayout, videoLayout, documentLayout, apkLayout, zipLayout, vcfLayout, otherFilesLayout;

    InterstitialAd interstitialAd;
    RelativeLayout progressLayout;
    private Context context;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial, which onCreate assigns before any tiles are wired.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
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
                // On an ad error the overlay is hidden 2 seconds later, which can be sooner than
                // the 5-second timer.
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
        // Loading starts only after the listener is attached, so the load or error callback
        // reaches the handlers above.
        interstitialAd.loadAd();
        context = this;

        musicLayout = (LinearLayout) findViewById(R.id.lin_music);
        imageLayout = (LinearLayout) findViewById(R.id.lin_image);
        videoLayout = (LinearLayout) findViewById(R.id.lin_video);
        documentLayout = (LinearLayout) findViewById(R.id.lin_document);
        apkLayout = (LinearLayout) findViewById(R.id.lin_apk);
        zipLayout = (LinearLayout) findViewById(R.id.lin_Zip);
        vcfLayout = (LinearLayout) findViewById(R.id.lin_vcf_files);
        otherFilesLayout = (LinearLayout) findViewById(R.id.lin_other_files);

        // Each tile listener builds an explicit intent for its category's list activity and starts
        // it from this screen.
        musicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityAudioList.class);
                // If that list screen is already in the task, the activities above it are closed
                // rather than a second copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityImageList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityVideoList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        documentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityDocumentList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        apkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityApkList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        zipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ZIP duplicate screen, which starts its storage scan as soon as it is
                // created.
                Intent intent = new Intent(MainActivity.this, ActivityZipList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        vcfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityVcfList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        otherFilesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Files outside the seven named categories go to their own list screen.
                Intent intent = new Intent(MainActivity.this, ActivityOthersList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


    }


}
