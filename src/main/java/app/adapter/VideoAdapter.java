/*
 * Shows video file entries in a RecyclerView, each with its path, a checkbox and a loaded
 * thumbnail. The selection lives in the caller's list of maps. onBindViewHolder sets the checkbox
 * from an item's "check" value, and the holder's listener stores every change back as "yes" or
 * "no". Each holder remembers the position from its latest bind, so its click and checkbox
 * handlers always act on that item. Taps open the video in ActivityPhotoView or in an external
 * player, depending on the host context.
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

public final class VideoAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    Context context;
    List<HashMap<String, String>> items;
    ImageLoader imageLoader = ImageLoader.getInstance();
    int thumbSize;
    DisplayOptions displayOptions;

    public VideoAdapter(Context context, List<HashMap<String, String>> items, int thumbSize) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader.init(ImageLoaderConfig.createDefault(context));
        this.thumbSize = thumbSize;
        DisplayOptions.Builder optionsBuilder = new DisplayOptions.Builder();
        // Rows use the video icon as stubImage, with memory caching enabled.
        optionsBuilder.stubImage = R.drawable.ic_video;
        optionsBuilder.cacheInMemory = true;
        this.displayOptions = optionsBuilder.configure().build();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(this.inflater.inflate(R.layout.item_video, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        HashMap<String, String> item = this.items.get(position);
        // Stored before setChecked, which triggers the checkbox listener on a state change. That
        // listener writes through items.get(position), so this order keeps the write on the item
        // now being bound.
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

    public final class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        ImageView thumbView;
        TextView pathView;
        CheckBox checkBox;

        public VideoViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.thumbView = (ImageView) view.findViewById(R.id.image_view);
            this.pathView = (TextView) view.findViewById(R.id.txt_path);
            this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
            // Writes "yes" or "no" into the item's map on every change, including changes made by
            // setChecked during binding.
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        VideoAdapter.this.items.get(position).put("check", "yes");
                        return;
                    }
                    VideoAdapter.this.items.get(position).put("check", "no");
                }
            });
        }

        public final void onClick(View view) {
            // A host that is ActivityImageList gets an in-app ActivityPhotoView with the "path"
            // extra. Otherwise the video is offered to other apps.
            if ((VideoAdapter.this.context instanceof ActivityImageList)) {
                VideoAdapter.this.context.startActivity(new Intent(VideoAdapter.this.context, ActivityPhotoView.class).putExtra("path", VideoAdapter.this.items.get(this.position).get("path")));
                return;
            }
            Uri uri = FileProvider.getUriForFile(VideoAdapter.this.context, VideoAdapter.this.context.getPackageName() + ".provider", new File(VideoAdapter.this.items.get(this.position).get("path")));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "video/*");
            // Lets the chosen player read the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                VideoAdapter.this.context.startActivity(intent);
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
                // For example, with thumbSize 120 a 1280x720 frame becomes 120x120, so the image
                // is squashed rather than cropped.
                VideoViewHolder.this.thumbView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, VideoAdapter.this.thumbSize, VideoAdapter.this.thumbSize, true));
            }
        }
    }
}
