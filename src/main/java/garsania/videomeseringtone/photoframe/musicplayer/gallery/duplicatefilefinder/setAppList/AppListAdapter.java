/*
 * Supplies the grid's cells from a list of PhotoInfo. Each cell shows the title with bracketed
 * text removed and the image at urlO, loaded by the shared ImageLoader.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import app.callback.EmptyBitmapCallback;
import app.loader.DisplayOptions;
import app.loader.ImageLoader;
import app.loader.ImageLoaderConfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list object, not a copy; getCount and getView read it as it stands.
     */
    private ArrayList<PhotoInfo> photos;
    private ProgressDialog progressDialog;

    public AppListAdapter(Activity activity, ArrayList<PhotoInfo> photoList) {
        this.context = activity;
        this.photos = photoList;
        this.inflater = LayoutInflater.from(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Signing..");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        // Initialises the shared ImageLoader with a default config on every construction.
        ImageLoader.getInstance().init(ImageLoaderConfig.createDefault(this.context));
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
        // Ids are positions, so they change if the list order changes.
        return i;
    }

    /**
     * Reuses a recycled cell or inflates a new one. The regex drops each bracketed group lazily,
     * so "Photo Editor (com.example.editor)" shows as "Photo Editor " with the trailing space
     * kept.
     */
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated without a parent, so the layout root's own size parameters are not applied.
            view = this.inflater.inflate(R.layout.category_adapter, null);
        }
        ((TextView) view.findViewById(R.id.tvAppName)).setText(this.photos.get(position).title.replaceAll("\\(.*?\\)",""));
        ImageView ivAppIcon = (ImageView) view.findViewById(R.id.ivAppIcon);
        DisplayOptions.Builder options = new DisplayOptions.Builder();
        // The launcher icon shows while urlO loads.
        options.stubImage = R.mipmap.ic_launcher;
        options.cacheInMemory = true;
        // Each call starts a load of this cell's urlO into the icon view, with in-memory caching
        // turned on by the options.
        ImageLoader.getInstance().displayImage(this.photos.get(position).urlO, ivAppIcon, options.build(), new EmptyBitmapCallback());
        return view;
    }
}
