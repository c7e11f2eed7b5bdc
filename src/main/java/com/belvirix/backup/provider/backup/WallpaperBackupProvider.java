/*
 * Backs up the static wallpaper as a PNG file entry in the Home category, and indexes both the
 * settings entry and the file entry. backup renders the wallpaper twice. The first render goes
 * into a SizingOutputStream, and its byte count sizes the FileContainerSourceWallpaper. After
 * prepareBackup, the second render writes straight into the image writer's stream. When a live
 * wallpaper is set, writeWallpaper writes nothing in either pass.
 */
package com.belvirix.backup.provider.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;
import com.belvirix.android.ui.WallpaperManager;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceWallpaper;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.io.SizingOutputStream;

import java.io.OutputStream;
import java.util.logging.Logger;

public class WallpaperBackupProvider
	extends BackupProviderBase {

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsWallpaperNew;

	private static final Logger logger = Logger.getLogger(WallpaperBackupProvider.class.getSimpleName());

	private final Context context;

	@Inject
	public WallpaperBackupProvider(Context context) {
		super(Category.Home, ENTRY_ID);
		this.context = context;
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		index.updateCategoryEntryItem(getCategory(), EntryType.SystemSettingsWallpaperNew, 1);
		// Both counts are always 1, even when a live wallpaper means no PNG will be written.
		index.updateCategoryEntryItem(getCategory(), EntryType.FileWallpaperNew, 1);
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index)
	        throws Exception {
		super.backup(imageFileWriter, index);

		// The first pass only measures: the count it reports becomes the file length declared to
		// the container.
		SizingOutputStream sOutputStream = new SizingOutputStream();

		writeWallpaper(sOutputStream);

		// The size must be known before prepareBackup, which is why the wallpaper is encoded
		// twice. Both passes must produce the same number of bytes.
		FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceWallpaper(sOutputStream.getCount()), getCategory(), EntryType.FileWallpaperNew);

		fileContainer.prepareBackup(imageFileWriter);

		// This second encode writes the real bytes after the container is prepared.
		writeWallpaper(imageFileWriter.getStream());
	}

	private void writeWallpaper(OutputStream outputStream) {
		WallpaperManager manager = new WallpaperManager();
		// When a live wallpaper is set, both passes write zero bytes, so the container is declared
		// with a size of 0.
		if (!manager.isLiveWallpaperSet(context)) {
			Drawable wallpaper = manager.getWallpaper(context);
			// The bitmap takes the drawable's minimum size. For example, 1080x1920 at ARGB_8888
			// uses 1080*1920*4 = 8,294,400 bytes of pixel memory.
			Bitmap wallpaperBitmap = Bitmap.createBitmap(wallpaper.getMinimumWidth(), wallpaper.getMinimumHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(wallpaperBitmap);
			wallpaper.setBounds(0, 0, wallpaper.getMinimumWidth(), wallpaper.getMinimumHeight());
			wallpaper.draw(canvas);

			// PNG is lossless, and Android ignores the quality argument for it, so the 0 does not
			// lower quality.
			wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			// This frees the pixel memory once compression has finished. The bitmap must not be
			// touched after this call.
			wallpaperBitmap.recycle();

		}
	}

	@Override
	public int getPriority() {
		return 600;
	}
}
