/*
 * Holds one public, static, non-final text value that any code can reassign.
 */
package maruti.apps.cutecouplewallpaper.fragments;

public class StringConstants {

    public static String sharedText = "e#x#a#m#p#l#e.";
}
