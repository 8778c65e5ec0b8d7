package maruti.apps.cutecouplewallpaper.effects;

import java.util.List;

/**
 * Removes the first two entries of a list
 */
public class TopEntriesTrimmer {

    /**
     * Changes the caller's list in place; fewer than two entries throws IndexOutOfBoundsException.
     */
    public TopEntriesTrimmer(List<String> entries) {
        // Remove the first two entries

        entries.remove(0);
        entries.remove(0);
    }

    public void reset() {
    }
}
