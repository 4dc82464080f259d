/*
 * Lists file entries in a RecyclerView, each row carrying a path label, a selection checkbox and a
 * thumbnail. The caller owns the list of string maps. Binding copies each map's "path" and "check"
 * values into the row, and the checkbox listener writes the user's choice back into that map as
 * "yes" or "no". Every holder keeps the index it was last bound to, and both its click handler and
 * its checkbox listener resolve their item through that index.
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

public final class VcfAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> items;
    /**
     * The loader is configured in the constructor; displayImage is then called once per bind.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    int thumbSize;
    DisplayOptions displayOptions;

    public VcfAdapter(Context context, List<HashMap<String, String>> items, int thumbSize) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader.init(ImageLoaderConfig.createDefault(context));
        this.thumbSize = thumbSize;
        DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
        // The contact-card icon goes in as stubImage, with in-memory caching on; configure() and
        // build() then yield the options shared by every bind.
        optionsBuilder.stubImage = R.drawable.ic_vcf;
        optionsBuilder.cacheInMemory = true;
        this.displayOptions = optionsBuilder.configure().build();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VcfViewHolder(this.inflater.inflate(R.layout.item_vcf, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VcfViewHolder viewHolder = (VcfViewHolder) holder;
        HashMap<String, String> item = items.get(position);
        // This assignment comes before the setChecked calls because they can fire the checkbox
        // listener, which writes into items.get(position). With the old index still in place, the
        // row's previous item would receive this item's state.
        viewHolder.position = position;
        viewHolder.pathView.setText("" + item.get("path"));
        // Any "check" value other than "yes" leaves the box unchecked. A missing "check" key
        // throws a NullPointerException here.
        if (item.get("check").equals("yes")) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        this.imageLoader.displayImage("file://" + item.get("path"), viewHolder.thumbView, this.displayOptions, viewHolder.new ThumbnailCallback());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class VcfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * This is the items index copied in by onBindViewHolder. It is 0 until the first bind.
         */
        int position;
        ImageView thumbView;
        TextView pathView;
        CheckBox checkBox;

        public VcfViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.thumbView = (ImageView) view.findViewById(R.id.image_view);
            this.pathView = (TextView) view.findViewById(R.id.txt_path);
            this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            // Mirrors every change to the box, whether from a user tap or from binding, into the
            // item's "check" entry.
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        VcfAdapter.this.items.get(position).put("check", "yes");
                        return;
                    }
                    VcfAdapter.this.items.get(position).put("check", "no");
                }
            });
        }

        public final void onClick(View view) {
            // In ActivityImageList a tap opens ActivityPhotoView with the path as the "path"
            // extra. In any other host the file goes out through a content URI.
            if ((VcfAdapter.this.context instanceof ActivityImageList)) {
                VcfAdapter.this.context.startActivity(new Intent(VcfAdapter.this.context, ActivityPhotoView.class).putExtra("path", VcfAdapter.this.items.get(this.position).get("path")));
                return;
            }
            Uri uri = FileProvider.getUriForFile(VcfAdapter.this.context, VcfAdapter.this.context.getPackageName() + ".provider", new File(VcfAdapter.this.items.get(this.position).get("path")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "application/*");
            // Lets the receiving app read the content URI. Without this grant it could not open
            // the file through the provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                VcfAdapter.this.context.startActivity(intent);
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
                // For example, with thumbSize 80 a 640x480 bitmap is stretched to 80x80, losing
                // its aspect ratio.
                VcfViewHolder.this.thumbView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, VcfAdapter.this.thumbSize, VcfAdapter.this.thumbSize, true));
            }
        }
    }
}
