/*
 * Lists file entries in a RecyclerView; each row shows the entry's path, a checkbox and a
 * thumbnail that the image loader delivers through a callback. The caller's list of string maps is
 * shared state. onBindViewHolder reads the "path" and "check" keys, and each holder's checkbox
 * listener writes "yes" or "no" back into the same map, so the caller can read the selection from
 * its own list. A holder knows which map it serves only through the position stored at bind time,
 * so taps and checkbox changes act on the item last bound to it.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.BitmapCallback;
import app.loader.DisplayOptions;
import app.loader.ImageLoader;
import app.loader.ImageLoaderConfig;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityImageList;
import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.activity.ActivityPhotoView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class OthersAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    Context context;
    /**
     * Kept by reference, not copied. Each map needs a "path" entry and a non-null "check" entry,
     * because binding calls equals on the "check" value and would throw on null.
     */
    List<HashMap<String, String>> items;
    ImageLoader imageLoader = ImageLoader.getInstance();
    int thumbSize;
    DisplayOptions displayOptions;

    public OthersAdapter(Context context, List<HashMap<String, String>> items, int thumbSize) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Sets up the loader from ImageLoader.getInstance() with default settings before any row
        // asks it for an image.
        this.imageLoader.init(ImageLoaderConfig.createDefault(context));
        this.thumbSize = thumbSize;
        DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
        optionsBuilder.stubImage = R.drawable.ic_other;
        optionsBuilder.cacheInMemory = true;
        this.displayOptions = optionsBuilder.configure().build();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OthersViewHolder(this.inflater.inflate(R.layout.item_others, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OthersViewHolder viewHolder = (OthersViewHolder) holder;
        HashMap<String, String> item = this.items.get(position);
        // The position must be set before setChecked below. setChecked fires the holder's checkbox
        // listener when the state changes, and that listener writes to items.get(position), so a
        // stale position would overwrite the previous item's "check" entry.
        viewHolder.position = position;
        viewHolder.pathView.setText("" + item.get("path"));
        if (item.get("check").equals("yes")) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        this.imageLoader.displayImage("file://" + item.get("path"), viewHolder.thumbView, this.displayOptions, viewHolder.new ThumbnailCallback());
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final class OthersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        ImageView thumbView;
        TextView pathView;
        CheckBox checkBox;

        public OthersViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.thumbView = (ImageView) view.findViewById(R.id.image_view);
            this.pathView = (TextView) view.findViewById(R.id.txt_path);
            this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        OthersAdapter.this.items.get(position).put("check", "yes");
                        return;
                    }
                    OthersAdapter.this.items.get(position).put("check", "no");
                }
            });
        }

        public final void onClick(View view) {
            // When the host is ActivityImageList, a tap opens ActivityPhotoView inside the app,
            // passing the path as the "path" extra. Any other host hands the file to an outside
            // app.
            if ((OthersAdapter.this.context instanceof ActivityImageList)) {
                OthersAdapter.this.context.startActivity(new Intent(OthersAdapter.this.context, ActivityPhotoView.class).putExtra("path", OthersAdapter.this.items.get(this.position).get("path")));
                return;
            }
            // The authority is the package name plus ".provider". FileProvider.getUriForFile
            // throws IllegalArgumentException for a path outside the provider's configured roots,
            // and only ActivityNotFoundException is caught below.
            Uri uri = FileProvider.getUriForFile(OthersAdapter.this.context, OthersAdapter.this.context.getPackageName() + ".provider", new File(OthersAdapter.this.items.get(this.position).get("path")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "application/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                OthersAdapter.this.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no app to open the file, the tap does nothing.
            }
        }

        final class ThumbnailCallback implements BitmapCallback {
            ThumbnailCallback() {
            }

            // Shows the loaded bitmap scaled to a thumbSize square.
            @Override
            public final void onBitmapReady(Bitmap bitmap) {
                // For example, with thumbSize 100 a 400x300 bitmap becomes 100x100, so the aspect
                // ratio is not kept. The true flag requests filtered scaling.
                OthersViewHolder.this.thumbView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, OthersAdapter.this.thumbSize, OthersAdapter.this.thumbSize, true));
            }
        }
    }
}
