/*
 * Shows one image in a zoomable PhotoView, taking the file path from the intent extra "path". The
 * image is loaded synchronously through the shared ImageLoader at its configured maximum size, and
 * the resulting bitmap is then set on the view.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

import app.loader.DisplayOptions;
import app.loader.ImageLoader;
import app.loader.ImageLoaderConfig;

import app.model.ImageSize;
import app.model.ScaleType;

import app.target.NonViewTarget;

import uk.co.senab.photoview.PhotoView;

public class ActivityPhotoView extends AppCompatActivity {
    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoview);
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfig.createDefault(this));
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        String imageUri = "file://" + getIntent().getStringExtra("path");
        // Load the image synchronously at the maximum size, then hand the bitmap to the view
        DisplayOptions defaultOptions = imageLoader.configuration.defaultDisplayOptions;
        DisplayOptions.Builder builder = new DisplayOptions.Builder().cloneFrom(defaultOptions);
        // syncLoading makes the load complete before displayImage returns, which the bitmap read
        // at the end relies on.
        builder.syncLoading = true;
        DisplayOptions displayOptions = builder.build();
        ImageLoader.SyncLoadingListener listener = new ImageLoader.SyncLoadingListener();
        imageLoader.checkConfiguration();
        ImageSize maxImageSize = imageLoader.configuration.getMaxImageSize();
        // The bitmap goes to the listener rather than to a view and is read from
        // listener.loadedImage on the next line.
        imageLoader.displayImage(imageUri, new NonViewTarget(imageUri, maxImageSize, ScaleType.CROP), displayOptions, listener);
        photoView.setImageBitmap(listener.loadedImage);
    }
}
