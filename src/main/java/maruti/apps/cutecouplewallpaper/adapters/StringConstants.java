/*
 * Holds a single public static String field that any code may reassign.
 */
package maruti.apps.cutecouplewallpaper.adapters;

public class StringConstants {

    public static String value = "a#p#p#s.";

}
