/*
 * Full-screen dialog without a title bar that shows the scan layout's looping GIF and wait text;
 * outside touches and back presses do not close it.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.services;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class ScanProgressDialog extends Dialog {
    GifImageView loadingGif;
    TextView waitText;

    @SuppressLint("ResourceType")
    public ScanProgressDialog(Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialogs_scan);
        // The cast to GifDrawable that follows needs the layout to give this view a GIF drawable;
        // a loop count of 0 repeats it without end.
        this.loadingGif = (GifImageView) findViewById(R.id.gifImage);
        ((GifDrawable) this.loadingGif.getDrawable()).setLoopCount(0);
        this.waitText = (TextView) findViewById(R.id.txtWait);
    }

    // back press is ignored while scanning
    @Override
    public final void onBackPressed() {
    }
}
