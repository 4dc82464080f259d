// Stand-in for android-gif-drawable's GifDrawable: the library decodes GIFs in native code that
// can't be loaded here, so this shows the GIF's first frame, still.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable here, while the library's class is an Animatable Drawable.
 */
public class GifDrawable extends BitmapDrawable {
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    /** The app sets the animation's loop count; a still frame has nothing to change. */
    public void setLoopCount(int loopCount) {
    }
}
