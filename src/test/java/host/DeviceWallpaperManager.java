package host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host part (registered for every test and the start in robolectric.properties): the device's wallpaper. Robolectric's
 * wallpaper shadow keeps what is set but has no wallpaper service behind WallpaperManager.getDrawable(), which then
 * always answers null; a device answers with its wallpaper, or its default one when none was set. This answers with
 * the kept home-screen wallpaper, or with a plain default of the device. A device's setStream also reads the stream to
 * its end (the service copies it to the wallpaper file), where the shadow stops where the image decoder stops.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaperManager extends ShadowWallpaperManager {

	@Implementation
	protected Drawable getDrawable() {
		Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
		if (wallpaper == null) {
			wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			wallpaper.eraseColor(Color.DKGRAY);
		}
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
	}

	@Implementation
	@Override
	protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
		try {
			return super.setStream(new ByteArrayInputStream(data.readAllBytes()), visibleCropHint, allowBackup, which);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
