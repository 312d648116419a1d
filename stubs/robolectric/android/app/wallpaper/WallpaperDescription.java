// Stand-in for android.app.wallpaper.WallpaperDescription, an Android SDK 36 class that
// Robolectric 4.18.1's ShadowWallpaperManager names in its methods but that the SDK 35 android-all
// jar lacks: without it WallpaperManager cannot load in Robolectric. Nothing calls it.
package android.app.wallpaper;

/**
 * Has no members, unlike the SDK class.
 */
public final class WallpaperDescription {
}
