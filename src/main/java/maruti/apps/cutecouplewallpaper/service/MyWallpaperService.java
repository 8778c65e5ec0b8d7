/*
 * Runs a live wallpaper with one ParticleEngine per engine created. Each frame scales AppClass's
 * current bitmap to fill the canvas, or fills black when there is none, then draws every
 * FallingParticle on top. drawFrame reposts itself on the main looper every FRAME_DELAY
 * milliseconds while visible. The loop starts from onVisibilityChanged or onSurfaceChanged and
 * stops when the wallpaper is hidden or the surface or engine is destroyed. The particle list is
 * rebuilt for the new width and height on every surface change.
 */
package maruti.apps.cutecouplewallpaper.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import maruti.apps.cutecouplewallpaper.effects.FallingParticle;

/**
 * Live wallpaper: the picture handed to AppClass, scaled to the surface, under falling particles,
 * redrawn frame after frame while visible.
 */
public class MyWallpaperService extends WallpaperService {
    /**
     * Number of particles created on each surface change.
     */
    static final int PARTICLE_COUNT = 40;
    /**
     * Milliseconds between frames, which is about 25 frames a second.
     */
    static final long FRAME_DELAY = 40;

    @Override
    public Engine onCreateEngine() {
        return new ParticleEngine();
    }

    class ParticleEngine extends Engine {
        /**
         * Posts to the main looper, so scheduled frames run on the main thread.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<FallingParticle> particles = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        boolean visible;

        ParticleEngine() {
            paint.setColor(Color.WHITE);
            // Alpha of 200 out of 255 makes the particles slightly translucent white.
            paint.setAlpha(200);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            } else {
                // Drops the pending frame so that nothing draws while the wallpaper is hidden.
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Clears the list first so a resize replaces the particles instead of adding to them;
            // there are still 40 after any number of changes.
            particles.clear();
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                particles.add(FallingParticle.create(width, height, paint));
            }
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Clears visible as well as removing the callback, so a later drawFrame call does not
            // reschedule itself.
            visible = false;
            handler.removeCallbacks(drawRunner);
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            visible = false;
            handler.removeCallbacks(drawRunner);
            super.onDestroy();
        }

        void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            // lockCanvas can return null when the surface is not ready. In that case the frame is
            // skipped but still rescheduled below.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    // Posting in finally releases the canvas even if drawing throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Removing first keeps at most one frame pending, even when drawFrame is also called
            // directly from a callback.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, FRAME_DELAY);
            }
        }

        void draw(Canvas canvas) {
            // Read every frame, so a new picture set through AppClass appears on the next frame
            // without a new engine.
            Bitmap picture = AppClass.getInstance().getWallpaperBitmap();
            if (picture != null) {
                // A null source rectangle takes the whole bitmap, which is then stretched to the
                // canvas without keeping its aspect ratio.
                canvas.drawBitmap(picture, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            } else {
                canvas.drawColor(Color.BLACK);
            }
            for (FallingParticle particle : particles) {
                particle.draw(canvas);
            }
        }
    }
}
