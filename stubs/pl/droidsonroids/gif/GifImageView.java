// Stand-in for android-gif-drawable's GifImageView: the library decodes GIFs in native code that
// can't be loaded here, so this shows its android:src as a still GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads only src, while the library also loads a GIF set as the background.
        int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (id != 0) setImageDrawable(new GifDrawable(getResources(), id));
    }
}
