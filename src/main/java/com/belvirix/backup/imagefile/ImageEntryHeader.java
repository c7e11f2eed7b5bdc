/*
 * Reads and writes the image header entry. It is an EntryHeader followed, from version 4 on, by a
 * buffered container of named properties holding the image flags and device metadata. One
 * constructor builds a version 6 header for writing from the context and path server. The
 * no-argument constructor leaves the object empty for read to fill in. Versions 2 and 3 store the
 * flags as a bare 32-bit int and version 1 stores none. Fields added in later versions are read
 * only when the stored version is high enough.
 */
package com.belvirix.backup.imagefile;

import android.content.Context;

import com.belvirix.android.io.PathServer;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.IStorable;

import java.io.IOException;

public class ImageEntryHeader implements IStorable {
	
	/**
	 * Written headers always carry version 6, so they hold every field that
	 * populateMetadataFromContainer reads.
	 */
	private static final short IMAGE_HEADER_ENTRY_VERSION = 6;

	private static final String METADATA_PACKAGE_NAME = "package_name";
	private static final String METADATA_PACKAGE_VERSION = "package_version";
	private static final String METADATA_OS_VERSION = "os_version";
	private static final String METADATA_SDK_VERSION = "sdk_version";
	private static final String METADATA_BRAND = "brand";
	private static final String METADATA_MODEL = "model";
	private static final String METADATA_IMAGE_FLAGS = "image_flags";
	private static final String METADATA_TELEPHONY_PROVIDER_VERSION = "telephony_provider_version";
	private static final String METADATA_INTERNAL_STORAGE_PATH = "internal_storage_path";
	private static final String METADATA_SD_CARD_PATH = "sd_card_path";

	private EntryHeader imageEntryHeader;
	private int imageFlags;

	private ImageMetaData imageMetaData;

	/**
	 * Device metadata is gathered here, so write stores what was current when this object was
	 * built.
	 */
	public ImageEntryHeader(Context context, PathServer pathServer, int imageFlags) {
		this.imageEntryHeader = EntryHeaderFactory.getCurrent().CreateHeaderInternalWithTypeAndVersion(EntryType.ImageHeader, IMAGE_HEADER_ENTRY_VERSION);
		this.imageFlags = imageFlags;
		this.imageMetaData = new ImageMetaData();
		this.imageMetaData.populate(context, pathServer);
	}

	/**
	 * Flags are set to -1 and metadata stays null, so write rejects this object until read fills
	 * both from a version 4 or later header.
	 */
	public ImageEntryHeader() {
		this.imageFlags = -1;
	}

	@Override
	public void read(IImageReader imageReader) throws ImageFileFormatException, IOException {
		this.imageEntryHeader = new EntryHeader();
		this.imageEntryHeader.read(imageReader);
		
		// Headers below version 4 have no property container; anything after the EntryHeader is
		// handled by readLegacyHeader.
		if (getVersion() < 4) {
			readLegacyHeader(imageReader);
		} else {
			BufferedContainer container = BufferedContainer.createForRead(imageEntryHeader);
			container.read(imageReader);
			
			populateMetadataFromContainer(container);
		}
	}

	@Override
	public void write(IImageWriter imageWriter) throws ImageFileFormatException, IOException {
		// -1 also marks unset flags, so flags of -1 are rejected even when set through
		// setImageFlags.
		if (imageFlags == -1 || imageMetaData == null) {
			throw new IllegalStateException("ImageEntryHeader not created for writing");
		}
		
		BufferedContainer container = BufferedContainer.createForWrite(imageEntryHeader);
		populateMetadataToContainer(container);
		
		container.write(imageWriter);
	}

	private void readLegacyHeader(IImageReader imageReader) throws IOException {
		// Every version below 4 except 1 reads a raw 32-bit int, so versions 2 and 3 get their
		// flags here while version 1 keeps -1.
		if (getVersion() != 1 && getVersion() < 4) {
			this.imageFlags = imageReader.readInt32();
		}
	}

	private void populateMetadataToContainer(BufferedContainer container) throws IOException {
        if (imageMetaData == null)
            throw new IllegalStateException("ImageMetaData has not been created");

        // Flags go in first, then nine metadata fields; every key is written, including those that
        // only version 5 and 6 headers are read for.
        container.addProperty(METADATA_IMAGE_FLAGS, imageFlags);
        
		container.addProperty(METADATA_PACKAGE_NAME, imageMetaData.getPackageName());
		container.addProperty(METADATA_PACKAGE_VERSION, imageMetaData.getPackageVersion());
		container.addProperty(METADATA_OS_VERSION, imageMetaData.getOsVersion());
		container.addProperty(METADATA_SDK_VERSION, imageMetaData.getSdkVersion());
		container.addProperty(METADATA_BRAND, imageMetaData.getBrand());
		container.addProperty(METADATA_MODEL, imageMetaData.getModel());
		container.addProperty(METADATA_TELEPHONY_PROVIDER_VERSION, imageMetaData.getTelephonyProviderVersion());
		container.addProperty(METADATA_INTERNAL_STORAGE_PATH, imageMetaData.getInternalStoragePath());
		container.addProperty(METADATA_SD_CARD_PATH, imageMetaData.getSdCardPath());
	}

	private void populateMetadataFromContainer(BufferedContainer container) throws ImageFileFormatException {
		// A version 4 header supplies the flags and the six fields set just below; the rest depend
		// on the stored version.
		this.imageFlags = container.getProperty(METADATA_IMAGE_FLAGS).getInt32Value();
		
		this.imageMetaData = new ImageMetaData();
		this.imageMetaData.setPackageName(container.getProperty(METADATA_PACKAGE_NAME).getStringValue());
		this.imageMetaData.setPackageVersion(container.getProperty(METADATA_PACKAGE_VERSION).getStringValue());
		this.imageMetaData.setOsVersion(container.getProperty(METADATA_OS_VERSION).getStringValue());
		this.imageMetaData.setSdkVersion(container.getProperty(METADATA_SDK_VERSION).getStringValue());
		this.imageMetaData.setBrand(container.getProperty(METADATA_BRAND).getStringValue());
		this.imageMetaData.setModel(container.getProperty(METADATA_MODEL).getStringValue());

		// Telephony provider version is read only from version 5 on; for version 4 it stays as a
		// new ImageMetaData leaves it.
		if (getVersion() > 4) {
			this.imageMetaData.setTelephonyProviderVersion(container.getProperty(METADATA_TELEPHONY_PROVIDER_VERSION).getStringValue());
		}

        // Storage paths are read only from version 6, so a version 5 header yields the telephony
        // field but no paths.
        if (getVersion() > 5) {
            this.imageMetaData.setInternalStoragePath(container.getProperty(METADATA_INTERNAL_STORAGE_PATH).getStringValue());
            this.imageMetaData.setSdCardPath(container.getProperty(METADATA_SD_CARD_PATH).getStringValue());
        }
	}

	public EntryHeader getImageEntryHeader() {
		return imageEntryHeader;
	}

	public int getVersion() {
		return imageEntryHeader.getEntryVersion();
	}

	/**
	 * Throws for version 1 instead of returning the -1 placeholder.
	 */
	public int getImageFlags() {
		if (!hasImageFlags())
			throw new IllegalStateException("Image flags not supported on version 1 headers");
		return imageFlags;
	}

	/**
	 * True from version 2; versions 2 and 3 hold the flags as a raw int, and later versions hold
	 * them as a property.
	 */
	public boolean hasImageFlags() {
		return getVersion() > 1;
	}

	/**
	 * Metadata exists from version 4; after reading an older header, getImageMetaData returns
	 * null.
	 */
	public boolean hasMetadata() {
		return getVersion() > 3;
	}

	public ImageMetaData getImageMetaData() {
		return this.imageMetaData;
	}

	public void setImageFlags(int imageFlags) {
		this.imageFlags = imageFlags;
	}

}
