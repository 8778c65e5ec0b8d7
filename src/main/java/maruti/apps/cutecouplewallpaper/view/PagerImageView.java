package maruti.apps.cutecouplewallpaper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import maruti.apps.cutecouplewallpaper.effects.ImageZoomAttacher;

/**
 * A page of the saved-picture viewer: an ImageView zoomed by an ImageZoomAttacher, which follows
 * each new drawable.
 */
public class PagerImageView extends ImageView {
    private final ImageZoomAttacher attacher;

    public PagerImageView(Context context) {
        super(context);
        attacher = new ImageZoomAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }
}
