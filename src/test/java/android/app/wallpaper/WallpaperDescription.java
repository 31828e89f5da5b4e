package android.app.wallpaper;

/**
 * Empty shim: Robolectric 4.18.1's ShadowWallpaperManager refers to this class, which android-all
 * 35 lacks, so attaching a wallpaper engine fails with NoClassDefFoundError without it.
 */
public class WallpaperDescription {
}
