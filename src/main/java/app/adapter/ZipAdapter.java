/*
 * Lists archive file entries in a RecyclerView, with each row's path, checkbox and asynchronously
 * loaded thumbnail. The caller's list of string maps holds both the data and the selection.
 * Binding reads "path" and "check", and the holder's checkbox listener writes "yes" or "no" back
 * into the same map. Each holder stores the position of its latest bind, and its tap handler uses
 * that position to open the file in ActivityPhotoView or through a FileProvider URI.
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

public final class ZipAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> items;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Side length in pixels of the square that each thumbnail is scaled to.
     */
    int thumbSize;
    DisplayOptions displayOptions;

    public ZipAdapter(Context context, List<HashMap<String, String>> items, int thumbSize) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Runs in the constructor, so the loader is configured before any bind calls displayImage.
        this.imageLoader.init(ImageLoaderConfig.createDefault(context));
        this.thumbSize = thumbSize;
        DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
        optionsBuilder.stubImage = R.drawable.ic_zip;
        optionsBuilder.cacheInMemory = true;
        this.displayOptions = optionsBuilder.configure().build();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ZipViewHolder(this.inflater.inflate(R.layout.item_zip, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZipViewHolder viewHolder = (ZipViewHolder) holder;
        HashMap<String, String> item = this.items.get(position);
        // Must precede setChecked, because setChecked can fire the checkbox listener, which writes
        // through items.get(position).
        viewHolder.position = position;
        // Concatenating with "" shows a missing path as the text "null" instead of throwing.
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

    public final class ZipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on each bind and shared by the click handler and the checkbox listener.
         */
        int position;
        ImageView thumbView;
        TextView pathView;
        CheckBox checkBox;

        public ZipViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.thumbView = (ImageView) view.findViewById(R.id.image_view);
            this.pathView = (TextView) view.findViewById(R.id.txt_path);
            this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        ZipAdapter.this.items.get(position).put("check", "yes");
                        return;
                    }
                    ZipAdapter.this.items.get(position).put("check", "no");
                }
            });
        }

        public final void onClick(View view) {
            // Inside ActivityImageList the tap opens ActivityPhotoView with a "path" extra. Any
            // other host sends the archive to an outside app.
            if ((ZipAdapter.this.context instanceof ActivityImageList)) {
                ZipAdapter.this.context.startActivity(new Intent(ZipAdapter.this.context, ActivityPhotoView.class).putExtra("path", ZipAdapter.this.items.get(this.position).get("path")));
                return;
            }
            // Uses the authority formed from the package name plus ".provider". An
            // IllegalArgumentException from getUriForFile for a path outside the provider's roots
            // is not caught here.
            Uri uri = FileProvider.getUriForFile(ZipAdapter.this.context, ZipAdapter.this.context.getPackageName() + ".provider", new File(ZipAdapter.this.items.get(this.position).get("path")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "application/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ZipAdapter.this.context.startActivity(intent);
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
                // For example, with thumbSize 64 a 256x128 bitmap becomes 64x64; the true flag
                // asks for filtered scaling.
                ZipViewHolder.this.thumbView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, ZipAdapter.this.thumbSize, ZipAdapter.this.thumbSize, true));
            }
        }
    }
}
