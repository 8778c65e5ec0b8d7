/*
 * Models one falling circle. create places it at a random point with a near-vertical heading, a
 * random speed and a random radius. Each draw call first moves the circle one step and then paints
 * it. Each move nudges the heading slightly, and once the circle leaves the canvas it restarts
 * just above the top edge at a random x.
 */
package maruti.apps.cutecouplewallpaper.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Single Flying Particle
 */
public class FallingParticle {

    private final RandomHelper random;
    private final float size;
    private final float speed;
    private final Point position;
    private final Paint paint;
    private float angle;

    FallingParticle(RandomHelper random, Point position, float angle, float speed, float size,
                    Paint paint) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.size = size;
        this.paint = paint;
    }

    /**
     * Create appropriately random snowflakes
     *
     * @param width  Screen Width
     * @param height Screen Height
     * @param paint  Color/Size Characteristics
     * @return The new snowflake
     */
    public static FallingParticle create(int width, int height, Paint paint) {
        RandomHelper random = new RandomHelper();

        int x = random.randomInt(width);
        int y = random.randomInt(height);
        Point position = new Point(x, y);

        // randomFloat(25) / 25 lies in [0, 1), so the angle lies in [π/2 − 0.05, π/2 + 0.05)
        // radians. Because screen y grows downward, that heading points nearly straight down.
        float angle = random.randomFloat(25) / 25
                * 0.1F + 1.5707964F - 0.05F;

        float speed = random.randomFloatInRange(2.0F, 4.0F);

        float size = random.randomFloatInRange(5.0F, 12.0F);

        return new FallingParticle(random, position, angle, speed, size, paint);
    }

    /**
     * Check whether the snowflake is visible on screen for it's size
     */
    private boolean isVisible(int width, int height) {
        int x = position.x;
        int y = position.y;
        return x >= (-size - 1) && (x + size) <= width
                && y >= (-size - 1) && (y - size) < height;
    }

    /**
     * Move the snowflake
     */
    private void advance(int width, int height) {
        double x = position.x, y = position.y;
        x += speed * Math.cos(angle);
        y += speed * Math.sin(angle);
        // The heading drifts by less than 0.0025 radians per step, either way.
        angle = angle + (random.randomFloatInRange(-25F, 25F) / 10000);

        position.set((int) x, (int) y);

        if (!isVisible(width, height)) {
            respawn(width);
        }
    }

    /**
     * Reset the position of the snowflake
     */
    private void respawn(int width) {
        // Reset Height
        position.x = random.randomInt(width);
        // Truncation keeps y at or above -size - 1. For size 5.5, -6.5 becomes -6, so the
        // respawned circle passes isVisible on the next step.
        position.y = (int) (-size - 1);

        // Recalculate Angle
        angle = random.randomFloat(25) / 25
                * 0.1F + 1.5707964F - 0.05F;
    }

    public void draw(Canvas canvas) {
        // Moves before drawing, using the canvas size as the bounds.
        advance(canvas.getWidth(), canvas.getHeight());
        canvas.drawCircle(position.x, position.y, size, paint);
    }
}
