package maruti.apps.cutecouplewallpaper.service;

import static org.junit.Assert.*;

import android.graphics.*;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import maruti.apps.cutecouplewallpaper.effects.FallingParticle;

/**
 * Job 9 and FallingParticle (job 16). Not attached to a window, the engine's SurfaceHolder gives no
 * canvas here: frames are seen on the main looper, their drawing through draw(Canvas).
 */
@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
    static final int WIDTH = 400, HEIGHT = 800, COUNT = MyWallpaperService.PARTICLE_COUNT;
    MyWallpaperService.ParticleEngine engine;

    /** Notes the circles and the picture drawn on it. */
    static class Frame extends Canvas {
        final List<float[]> circles = new ArrayList<>();
        Bitmap picture;
        Rect bounds;

        Frame(int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float x, float y, float size, Paint paint) {
            circles.add(new float[]{x, y, size});
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            picture = bitmap;
            bounds = dst;
        }
    }

    @Before
    public void showTheEngine() {
        engine = (MyWallpaperService.ParticleEngine) Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
    }

    @Test
    public void drawsTheHandedPictureUnderFallingParticlesFrameAfterFrame() {
        for (int frame = 0; frame < 3; frame++) {
            assertEquals("each frame schedules the next", SystemClock.uptimeMillis() + MyWallpaperService.FRAME_DELAY,
                    ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().toMillis());
            ShadowLooper.idleMainLooper(MyWallpaperService.FRAME_DELAY, TimeUnit.MILLISECONDS);
        }
        Bitmap picture = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        AppClass.getInstance().setWallpaperBitmap(picture);
        Frame first = new Frame(WIDTH, HEIGHT), second = new Frame(WIDTH, HEIGHT);
        engine.draw(first);
        engine.draw(second);
        assertSame(picture, first.picture);
        assertEquals(new Rect(0, 0, WIDTH, HEIGHT), first.bounds);
        assertEquals(COUNT, second.circles.size());
        for (int i = 0; i < COUNT; i++) {
            float[] before = first.circles.get(i), after = second.circles.get(i);
            assertTrue("falls or starts again above the top", after[1] > before[1] || after[1] == (int) (-after[2] - 1));
        }
    }

    @Test
    public void withNoPictureHandedItStillDrawsTheParticles() {
        Frame frame = new Frame(WIDTH, HEIGHT);
        engine.draw(frame);
        assertNull(frame.picture);
        assertEquals(COUNT, frame.circles.size());
    }

    @Test
    public void framesStopWhenHiddenAndAfterDestroy() {
        engine.onVisibilityChanged(false);
        assertFalse(engine.handler.hasCallbacks(engine.drawRunner));
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        assertFalse(engine.handler.hasCallbacks(engine.drawRunner));
    }

    @Test
    public void particleFallsAndRespawnsJustAboveTheTopOnlyWhenItLeaves() {
        int width = 100, height = 60, respawns = 0;
        FallingParticle particle = FallingParticle.create(width, height, new Paint());
        Frame canvas = new Frame(width, height);
        float[] last = null;
        for (int frame = 0; frame < 150; frame++) {
            particle.draw(canvas);
            float[] now = canvas.circles.get(frame);
            float x = now[0], y = now[1], size = now[2];
            if (y == (int) (-size - 1)) {
                respawns++;
                assertTrue("respawned across the top", x >= 0 && x < width);
                // a step moves at most 4 down and 2 across
                assertTrue("respawned on screen", last == null || last[1] + 4 - size >= height
                        || last[0] - 2 < -size - 1 || last[0] + 2 + size > width);
            } else if (last != null) {
                assertTrue("falls 1 to 4 pixels a frame", y - last[1] >= 1 && y - last[1] <= 4);
            }
            last = now;
        }
        assertTrue(respawns > 0);
    }
}
