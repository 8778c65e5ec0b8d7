/*
 * Declares an empty interface with no methods or constants.
 */
package maruti.apps.cutecouplewallpaper.effects;

public interface Marker {
}
