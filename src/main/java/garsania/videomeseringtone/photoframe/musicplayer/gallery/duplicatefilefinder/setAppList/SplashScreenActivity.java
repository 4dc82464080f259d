/*
 * Full-screen splash that shows a loading indicator after 500 ms and, after five seconds, opens
 * ActivitySecondSplash and closes itself.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.wang.avi.AVLoadingIndicatorView;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

public class SplashScreenActivity extends AppCompatActivity {

    private AVLoadingIndicatorView avi;
    /**
     * Created with the activity on the main thread; onDestroy uses it to drop the pending
     * navigation.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        avi = (AVLoadingIndicatorView)findViewById(R.id.avi);
        // shows the indicator after a short delay
        avi.mStartTime = -1L;
        avi.mDismissed = false;
        avi.removeCallbacks(avi.mDelayedHide);
        // mPostedShow stops a second delayed show from being posted; the show runs 500 ms after
        // this.
        if (!avi.mPostedShow) {
            avi.postDelayed(avi.mDelayedShow, 500L);
            avi.mPostedShow = true;
        }
        // Five seconds later the second splash opens, unless this screen is gone by then. finish()
        // removes this screen, so back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this,ActivitySecondSplash.class));
                finish();
            }
        }, 5000);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message of this handler, including the
        // five-second navigation runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
