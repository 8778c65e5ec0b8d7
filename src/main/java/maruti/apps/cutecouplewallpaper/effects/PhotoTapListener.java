/*
 * Handles taps on a zoomable image through an ImageZoomAttacher. A double tap steps the zoom from
 * minimum to medium to maximum and back, centred on the tap point. A single tap toggles the bars
 * of the open SingleViewImageActivity and then forwards the tap to the attacher's photo or view
 * listener. Both handlers do nothing and return false while no attacher is set.
 */
package maruti.apps.cutecouplewallpaper.effects;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import maruti.apps.cutecouplewallpaper.SingleViewImageActivity;

public class PhotoTapListener implements GestureDetector.OnDoubleTapListener {

    private ImageZoomAttacher attacher;

    public PhotoTapListener(ImageZoomAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(ImageZoomAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (attacher == null)
            return false;

        try {
            float scale = attacher.getScale();
            float x = e.getX();
            float y = e.getY();

            // Scales below medium go to medium. Scales from medium up to, but not including,
            // maximum go to maximum. Maximum or above wraps back to minimum.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() &&
                    scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
        }

        // A swallowed index exception still counts as a handled tap.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (attacher == null)
            return false;

        final ImageView imageView = attacher.getImageView();
        SingleViewImageActivity activity = SingleViewImageActivity.instance;
        if (activity != null) {
            // The bars toggle on every confirmed single tap, before either listener is consulted.
            activity.toggleBars();
        }

        if (attacher.getOnPhotoTapListener() != null) {
            RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Gives the tap position as a fraction of the displayed photo. With left 100,
                    // width 400 and x 300, xResult is 0.5.
                    float xResult = (x - displayRect.left)
                            / displayRect.width();
                    float yResult = (y - displayRect.top)
                            / displayRect.height();

                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }

        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        // True is returned only after a photo tap that lands inside the image.
        return false;
    }
}
