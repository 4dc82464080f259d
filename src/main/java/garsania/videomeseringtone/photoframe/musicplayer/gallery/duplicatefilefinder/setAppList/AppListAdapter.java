package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import activitybase.BaseActivity;

import imageloader.ImageLoader;
import imageloader.ImageRequestBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import imagecore.CacheStrategy;
import imagecore.ImageTransform;

import imageoptions.ImageOptions;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

import java.util.ArrayList;

/**
 * Grid adapter over the caller's photo list. It keeps the same reference, so later additions show
 * after a refresh.
 */
public final class AppListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PhotoInfo> photos;
    private ProgressDialog progressDialog;

    public AppListAdapter(BaseActivity activity, ArrayList<PhotoInfo> photoList) {
        this.context = activity;
        this.photos = photoList;
        this.inflater = LayoutInflater.from(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Signing..");
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setCancelable(false);
    }

    @Override
    public final int getCount() {
        return this.photos.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.photos.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled views are reused. Text and image are set again on every call.
        if (view == null) {
            view = this.inflater.inflate(R.layout.category_adapter, null);
        }
        ((TextView) view.findViewById(R.id.tvAppName)).setText(this.photos.get(position).title.replaceAll("\\(.*?\\)",""));
        ImageView ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
        ImageRequestBuilder<Bitmap> request = ImageLoader.from(this.context).asBitmap().load(this.photos.get(position).urlO);
        ImageOptions options = new ImageOptions();
        CacheStrategy strategy = CacheStrategy.STANDARD;
        ImageTransform transform = new ImageTransform();
        // locked options are copied before they are changed
        for (; options.locked; options = options.copy()) {}
        options.setCacheStrategy(strategy);
        ImageOptions transformed;
        // The transformed options may also be locked and are copied the same way before being
        // changed.
        for (transformed = options.transform(transform, true); transformed.locked; transformed = transformed.copy()) {}
        // The launcher icon shows while urlO loads and replaces any placeholder drawable.
        transformed.placeholderId = R.mipmap.ic_launcher;
        transformed.flags |= 0x80;
        transformed.placeholderDrawable = null;
        transformed.flags &= ~0x40;
        // Locked again before use, so the request gets options that no longer change.
        request.apply(transformed.lock()).into(ivAppIcon);
        return view;
    }
}
