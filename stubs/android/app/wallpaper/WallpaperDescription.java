/*
 * Stand-in for a host part: android.app.wallpaper.WallpaperDescription, a class of a newer SDK (36) than the
 * android-all (35) that Robolectric, the app's host here, runs on. Robolectric's wallpaper shadow names it in its
 * fields and methods, so android.app.WallpaperManager cannot load without a class of this name. Empty: the shadow
 * calls it only on that newer SDK.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
