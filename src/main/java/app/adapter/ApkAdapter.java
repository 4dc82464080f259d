/*
 * Shows APK file entries as rows, each with its path, a checkbox and a thumbnail, and keeps the
 * checkbox state in the caller's list. Each entry is a map holding a "path" key and a "check" key
 * set to "yes" or "no". Binding copies both into the row and asks the shared ImageLoader for a
 * thumbnail, which ThumbnailCallback scales to a square of imageSize pixels. The row's checkbox
 * listener writes changes back into the same map, so the caller reads the chosen entries from the
 * list it passed in. A tap opens the file in the in-app viewer or hands it to another app through
 * a content URI.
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

public final class ApkAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so checkbox changes land in the caller's maps; every map needs a non-null
     * "check" value or binding throws.
     */
    List<HashMap<String, String>> items;
    Context context;

    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Edge length in pixels of the square each loaded thumbnail is scaled to.
     */
    int imageSize;
    DisplayOptions displayOptions;

    private LayoutInflater inflater;

    public ApkAdapter(Context context, List<HashMap<String, String>> list,int imageSize) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
        imageLoader.init(ImageLoaderConfig.createDefault(context));
        this.imageSize = imageSize;
        // The APK icon is the stub image for rows, and loaded bitmaps are cached in memory.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.stubImage = R.drawable.ic_apk;
        builder.cacheInMemory = true;
        displayOptions = builder.configure().build();
    }

    // Creates the holder for one row.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ApkViewHolder(inflater.inflate(R.layout.item_apk, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ApkViewHolder holder = (ApkViewHolder) viewHolder;

        HashMap<String, String> item = items.get(i);

        // Set before setChecked below: setChecked fires the holder's listener, which writes into
        // items.get(position), so a recycled holder would otherwise write this row's state into
        // the entry it showed before.
        holder.position = i;

        holder.pathText.setText("" + item.get("path"));

        // Any value other than "yes" leaves the box unchecked.
        if (item.get("check").equals("yes")) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        imageLoader.displayImage("file://" + item.get("path"),holder.thumbnail, displayOptions, holder.new ThumbnailCallback());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class ApkViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView pathText;
        /**
         * Index of the entry last bound here; the click and checkbox listeners reach the entry
         * through it.
         */
        int position;

        public ApkViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            thumbnail = (ImageView) view.findViewById(R.id.image_view);
            pathText = (TextView) view.findViewById(R.id.txt_path);

            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            // Mirrors each change as "yes" or "no", including the change setChecked makes during
            // binding.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    items.get(position).put("check", "yes");
                } else {
                    items.get(position).put("check", "no");
                }
            });
        }

        @Override
        public void onClick(View view) {
            // Inside the image list the raw path goes to the in-app viewer. Elsewhere the file goes
            // through the app's FileProvider to a viewer the system picks.
            if(context instanceof ActivityImageList){
                context.startActivity(new Intent(context, ActivityPhotoView.class).putExtra("path", items.get(position)
                        .get("path")));
            }else {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared by the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(items.get(position).get("path")));
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // setDataAndType sets both at once, because setting the data alone clears the
                // type.
                intent.setDataAndType(uri,"application/*");
                // Without this grant the receiving app cannot read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no app to open the file, the tap does nothing.
                }
            }
        }

        /**
         * Scales to imageSize by imageSize, ignoring aspect ratio: a 200x100 bitmap with imageSize
         * 96 becomes 96x96, filtered for smoother edges.
         */
        final class ThumbnailCallback implements BitmapCallback {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                Bitmap btm = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
                thumbnail.setImageBitmap(btm);
            }
        }
    }
}
