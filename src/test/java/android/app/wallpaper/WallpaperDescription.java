package android.app.wallpaper;

/**
 * Robolectric 4.18.1's wallpaper-manager shadow names this SDK 36 type in its methods; SDK 35 has no
 * such class, so without this empty one WallpaperManager can't load under the tests at all.
 */
public final class WallpaperDescription {
}
