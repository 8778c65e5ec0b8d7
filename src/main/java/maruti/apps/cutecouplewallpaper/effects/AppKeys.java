/*
 * Holds keyData, a single public static string that is not final.
 */
package maruti.apps.cutecouplewallpaper.effects;

public class AppKeys {

    public static String keyData = "c#u#t#e#c#o#u#p#l#e#w#a#l#l#p#a#p#e#r";

}
