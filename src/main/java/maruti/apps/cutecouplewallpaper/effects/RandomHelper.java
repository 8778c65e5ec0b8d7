package maruti.apps.cutecouplewallpaper.effects;

import java.util.Random;

/**
 * Functions for generating random numbers
 */
public class RandomHelper {

    /**
     * One Random is shared by every instance.
     */
    private static final Random random = new Random();


    public float randomFloat(float upperLimit) {
        return random.nextFloat() * upperLimit;
    }

    /**
     * Creates a random float between {@code minimum} and {@code maximum}
     *
     * @param minimum Inclusive minimum value
     * @param maximum Exclusive maximum value
     * @return Random float.
     */
    public float randomFloatInRange(float minimum, float maximum) {
        // Arguments may come in either order: (4, 2) behaves like (2, 4).
        float lowerLimit = Math.min(minimum, maximum);
        float upperLimit = Math.max(minimum, maximum);
        return randomFloat(upperLimit - lowerLimit) + lowerLimit;
    }

    public int randomInt(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }
}
