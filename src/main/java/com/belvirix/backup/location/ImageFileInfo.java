/*
 * Describes one backup image: its names, location id, modified date, size, compression and
 * encryption flags, cache and upload state, and the local files that hold its data. Several flags
 * are nullable Booleans, and the scheduled, compression and password-encryption getters throw
 * IllegalStateException until set, so getImageFlags needs both compression and password state set
 * first. Instances pass between Android components as a Parcelable; writeToParcel and the Parcel
 * constructor must handle fields in the same order, with nullable booleans encoded as a presence
 * int followed by a value int.
 */
package com.belvirix.backup.location;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvirix.backup.imagefile.ImageFlags;
import com.belvirix.cachemanager.CacheEntry;
import com.belvirix.collections.Lists;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class ImageFileInfo implements Parcelable {
	private static final Logger logger = Logger
			.getLogger(ImageFileInfo.class.getName());

	public static final Creator<ImageFileInfo> CREATOR = new Creator<ImageFileInfo>() {
		@Override
		public ImageFileInfo createFromParcel(Parcel in) {
			return new ImageFileInfo(in);
		}

		@Override
		public ImageFileInfo[] newArray(int size) {
			return new ImageFileInfo[size];
		}
	};

	private String displayName;
	private String baseName;
	private String locationId;
	private long modifiedDate;
	private long size;
	/**
	 * Null means unset; isScheduled throws until a value is given, and createNew(displayName)
	 * deliberately leaves it null.
	 */
	private Boolean scheduled;
	/**
	 * Null until setCompressed; isCompressed and getImageFlags throw IllegalStateException while
	 * it is.
	 */
	private Boolean isCompressed;
	/**
	 * Likewise null until set; isEncryptedWithPassword and getImageFlags throw while it is unset.
	 */
	private Boolean isEncryptedWithPassword;
	private boolean isEncryptedWithKey;
	private boolean isUploading;
	private boolean isNew;
	/**
	 * Written to the parcel through a cast to Parcelable, so a non-null value that is not
	 * Parcelable fails with ClassCastException.
	 */
	private Object locationExtra;
	private Boolean isCached;
	private Boolean isRemote;
	private File localDir;
	/**
	 * Files holding this image's data; the output policies in this package append each file here
	 * as they open it, in write order.
	 */
	private List<File> localFileParts;
	private Boolean isCorrupted;
	private CacheEntry cacheData;
	/**
	 * Never written to the parcel, so an unparcelled instance has it null and it must be set again
	 * before use.
	 */
	private transient ImageFileStrategy imageFileStrategy;
	private Uri uploadUri;

	/**
	 * Describes an existing entry: isNew is false and scheduled is set, while compression and
	 * password encryption stay unset.
	 */
	public ImageFileInfo(String displayName, String id, long modifiedDate,
			long size, boolean scheduled) {
		this();
		this.displayName = displayName;
		this.locationId = id;
		this.modifiedDate = modifiedDate;
		this.size = size;
		this.scheduled = scheduled;
		this.isNew = false;
		this.isCorrupted = false;
	}

	/**
	 * Defaults shared by every constructor except the Parcel one; compression and
	 * password-encryption flags are left null on purpose.
	 */
	protected ImageFileInfo() {
		isNew = true;
		isCached = false;
		isRemote = false;
		scheduled = false;
		isEncryptedWithKey = false;
		isUploading = false;
		isCorrupted = false;
		localFileParts = Lists.newArrayList();
	}

	/**
	 * Builds an entry for a backup not yet written, with isNew true; scheduled may be null.
	 */
	public static ImageFileInfo createNew(String displayName,
			Boolean scheduled) {
		ImageFileInfo entry = new ImageFileInfo();
		entry.setDisplayName(displayName);
		entry.setScheduled(scheduled);
		return entry;
	}

	public static ImageFileInfo createNew(String displayName) {
		return createNew(displayName, null);
	}

	/**
	 * Entry known only by its location id; names, dates and flags keep the defaults.
	 */
	public static ImageFileInfo createFromId(String id) {
		ImageFileInfo entry = new ImageFileInfo();
		entry.setLocationId(id);
		return entry;
	}

	public void addLocalFilePart(File file) {
		localFileParts.add(file);
	}

	public boolean hasLocalFileParts() {
		return localFileParts.size() > 0;
	}

	/**
	 * Throws rather than returning an empty list, so callers check hasLocalFileParts first.
	 */
	public List<File> getLocalFileParts() {
		if (localFileParts.size() == 0)
			throw new IllegalStateException("Local file has not been set");
		return localFileParts;
	}

	/**
	 * Keeps the given list object itself, so later changes by the caller show up here.
	 */
	public void setLocalFileParts(List<File> localFileParts) {
		this.localFileParts = localFileParts;
	}
	
	public void clearLocalFileParts(){
		localFileParts.clear();
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setLocationId(String id) {
		this.locationId = id;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setScheduled(Boolean scheduled) {
		this.scheduled = scheduled;
	}

	public boolean isScheduled() {
		if (scheduled == null)
			throw new IllegalStateException("Scheduled flag has not been set");
		return scheduled;
	}

	public void setCorrupted(boolean corrupted) {
		this.isCorrupted = corrupted;
	}

	public boolean isCorrupted() {
		return isCorrupted;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsCached(boolean isCached) {
		this.isCached = isCached;
	}

	public boolean isCached() {
		return isCached;
	}

	public void setIsRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public boolean isUploading() {
		return isUploading;
	}

	public void setIsUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}

	/**
	 * ORs the flag value of each enabled feature into None; for a compressed, password-encrypted
	 * entry the result is Compression | EncryptionWithPassword. Because it reads isCompressed and
	 * isEncryptedWithPassword, it throws IllegalStateException if either was never set.
	 */
	public int getImageFlags() {
		int imageFlags = ImageFlags.None.getValue();

		if (isCompressed()) {
			int flag = ImageFlags.Compression.getValue();
			imageFlags |= flag;
		}

		if (isEncryptedWithPassword()) {
			int flag = ImageFlags.EncryptionWithPassword.getValue();
			imageFlags |= flag;
		}

		if (isEncryptedWithKey()) {
			int flag = ImageFlags.EncryptionWithKey.getValue();
			imageFlags |= flag;
		}
		return imageFlags;
	}

	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}

	public boolean isCompressed() {
		if (isCompressed == null)
			throw new IllegalStateException(
					"Cannot use isCompressed until set");
		return isCompressed;
	}

	public void setEncryptedWithPassword(boolean isEncrypted) {
		this.isEncryptedWithPassword = isEncrypted;
	}

	public boolean isEncryptedWithPassword() {
		if (isEncryptedWithPassword == null)
			throw new IllegalStateException(
					"Cannot use isEncryptedWithPassword until set");
		return isEncryptedWithPassword;
	}

	public void setEncryptedWithKey(boolean isEncrypted) {
		this.isEncryptedWithKey = isEncrypted;
	}

	public boolean isEncryptedWithKey() {
		return isEncryptedWithKey;
	}

	public void setCacheData(CacheEntry cacheData) {
		this.cacheData = cacheData;
	}

	public CacheEntry getCacheData() {
		return cacheData;
	}

	public Object getLocationExtra() {
		return locationExtra;
	}
	
	public void setLocationExtra(Object extra){
		this.locationExtra = extra;
	}
	
	public void setUploadUri(Uri uri){
		this.uploadUri = uri;
	}
	
	public Uri getUploadUri(){
		return uploadUri;
	}

	public File getLocalDir() {
		return localDir;
	}

	public void setLocalDir(File localDir) {
		this.localDir = localDir;
	}
	public void setImageFileStrategy(ImageFileStrategy imageFileStrategy) {
		this.imageFileStrategy = imageFileStrategy;
	}

	public ImageFileStrategy getImageFileStrategy() {
		return imageFileStrategy;
	}
	
	@Override
	public String toString(){
		return "ImageFileInfo{" +
		"cacheData=" + cacheData +
		", displayName='" + displayName + '\'' +
		", baseName='" + baseName + '\'' +
		", locationId='" + locationId + '\'' +
		", modifiedDate=" + modifiedDate +
		", size=" + size +
		", scheduled=" + scheduled +
		", isCompressed=" + isCompressed +
		", isEncryptedWithPassword=" + isEncryptedWithPassword +
		", isEncryptedWithKey=" + isEncryptedWithKey +
		", isUploading=" + isUploading +
		", isNew=" + isNew +
		", locationExtra=" + locationExtra +
		", isCached=" + isCached +
		", isRemote=" + isRemote +
		", localDir=" + localDir +
		", isCorrupted=" + isCorrupted +
		", uploadUri=" + uploadUri +
		'}';
	}

	/**
	 * No file descriptors are written, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a change to either method must
	 * be mirrored in the other.
	 */
	public ImageFileInfo(Parcel in) {
		displayName = in.readString();
		locationId = in.readString();
		modifiedDate = in.readLong();
		size = in.readLong();
		scheduled = readNullableBool(in);
		isCompressed = readNullableBool(in);
		isEncryptedWithPassword = readNullableBool(in);
		// This value and the next two were written from primitive fields, so in a parcel from
		// writeToParcel the presence int is 1 and unboxing never meets null.
		isEncryptedWithKey = readNullableBool(in);
		isUploading = readNullableBool(in);
		isNew = readNullableBool(in);
		cacheData = (CacheEntry)in.readSerializable();
		locationExtra = in.readParcelable(getClass().getClassLoader());
		isCached = readNullableBool(in);
		isRemote = readNullableBool(in);
		localDir = (File)in.readSerializable();
		
		// localFileParts
		localFileParts = Lists.newArrayList();
		// A count followed by that many serialized File objects; a count of zero leaves the list
		// empty.
		int numParts = in.readInt();
		if( numParts > 0){ 
			for(int i = 0; i < numParts; i++){
				localFileParts.add((File)in.readSerializable());
			}
		}
			
		isCorrupted = readNullableBool(in);
		uploadUri = in.readParcelable(Uri.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(displayName);
		parcel.writeString(locationId);
		parcel.writeLong(modifiedDate);
		parcel.writeLong(size);
		writeNullableBool(parcel, scheduled);
		writeNullableBool(parcel, isCompressed);
		writeNullableBool(parcel, isEncryptedWithPassword);
		writeNullableBool(parcel, isEncryptedWithKey);
		writeNullableBool(parcel, isUploading);
		writeNullableBool(parcel, isNew);
		parcel.writeSerializable(cacheData);
		parcel.writeParcelable((Parcelable) locationExtra, flags);
		writeNullableBool(parcel, isCached);
		writeNullableBool(parcel, isRemote);
		parcel.writeSerializable(localDir);
		
		// localFileParts
		parcel.writeInt(localFileParts == null ? 0 : localFileParts.size());
		for(File f : localFileParts){
			parcel.writeSerializable(f);
		}
			
			
		writeNullableBool(parcel, isCorrupted);
		parcel.writeParcelable(uploadUri, flags);
	}

	/**
	 * Reads a presence int: 0 means null, otherwise a second int gives the value, nonzero meaning
	 * true. So null is stored as [0], true as [1, 1] and false as [1, 0].
	 */
	private Boolean readNullableBool(Parcel parcel) {
		final int hasVal = parcel.readInt();
		return hasVal == 0 ? null : parcel.readInt() != 0;
	}

	/**
	 * Mirrors readNullableBool: presence flag, then the value only when present.
	 */
	private void writeNullableBool(Parcel parcel, Boolean val) {
		parcel.writeInt(val != null ? 1 : 0);
		if (val != null)
			parcel.writeInt(val ? 1 : 0);
	}

}
