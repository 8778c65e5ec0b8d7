package maruti.apps.cutecouplewallpaper.model;

/**
 * One saved picture in My Downloads; favorite doubles as its selection state in ThumbnailAdapter.
 */
public class WallpaperItem {
    public String fileName;
    public boolean favorite;

    public WallpaperItem(String fileName) {
        this.fileName = fileName;
    }
}
