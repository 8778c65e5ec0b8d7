package maruti.apps.cutecouplewallpaper.effects;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 16: the trimmer and RandomHelper (FallingParticle: MyWallpaperServiceTest). */
public class EffectsTest {

    @Test
    public void trimmerDropsTheFirstTwoEntriesAndNeedsTwo() {
        List<String> entries = new ArrayList<>(Arrays.asList("a", "b", "c"));
        new TopEntriesTrimmer(entries);
        assertEquals(Arrays.asList("c"), entries);
        assertThrows(IndexOutOfBoundsException.class, () -> new TopEntriesTrimmer(new ArrayList<>(Arrays.asList("a"))));
    }

    @Test
    public void randomRangesHoldInEitherArgumentOrder() {
        RandomHelper random = new RandomHelper();
        float lowest = 4, highest = 2;
        for (int i = 0; i < 2000; i++) {
            for (float f : new float[]{random.randomFloatInRange(2, 4), random.randomFloatInRange(4, 2)}) {
                assertTrue(f + "", f >= 2 && f < 4);
                lowest = Math.min(lowest, f);
                highest = Math.max(highest, f);
            }
            float f = random.randomFloat(25);
            int n = random.randomInt(3);
            assertTrue(f >= 0 && f < 25 && n >= 0 && n < 3);
        }
        assertTrue("the whole range is used", lowest < 2.1 && highest > 3.9);
        assertThrows(IllegalArgumentException.class, () -> random.randomInt(0));
    }
}
