package maruti.apps.cutecouplewallpaper.effects;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * PhotoView's attacher with PhotoTapListener handling double and single taps.
 */
public class ImageZoomAttacher extends PhotoViewAttacher {

    public ImageZoomAttacher(ImageView imageView) {
        super(imageView);
        setOnDoubleTapListener(new PhotoTapListener(this));
    }
}
