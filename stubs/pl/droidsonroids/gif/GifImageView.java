// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable, whose native library the JVM
// can't load): an ImageView showing its drawable as the platform decodes it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
