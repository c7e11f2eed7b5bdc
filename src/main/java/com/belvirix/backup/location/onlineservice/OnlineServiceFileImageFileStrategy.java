/*
 * Reads backup image files stored in an online service, and groups the service's file listing into
 * one record per image. collate is called once per cursor row: it classifies the row's name with
 * the inherited classifyFile and passes matching rows to a CollationContext. The context builds
 * one ImageFileInfo per base name and attaches an OnlineServicePartSet holding that image's
 * header, index and numbered data part URIs. CollationContext.complete must run after the last
 * row, because it sorts the parts and builds the span maps that createInputStream reads.
 * createInputStream uses the local parent when the image is cached, otherwise it opens streams on
 * the part URIs.
 */
package com.belvirix.backup.location.onlineservice;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvirix.android.content.CursorUtils;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.ImageFileSectionType;
import com.belvirix.backup.location.ImageFileStrategyOutputMultiPartPolicy;
import com.belvirix.backup.location.MultiPartLocalSpannedFileImageFileStrategy;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;
import com.belvirix.io.FilenameUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.SpanMap;
import com.belvirix.io.multipart.FileOutputMultiPartPolicy;
import com.belvirix.io.rollingfile.RollingInputStream;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A FileImageFileStrategy when used by a backup server
 */
public class OnlineServiceFileImageFileStrategy extends MultiPartLocalSpannedFileImageFileStrategy {
	private final static Logger logger = Logger.getLogger(OnlineServiceFileImageFileStrategy.class.getName());
    /**
     * Opens every non-cached stream, both the single header or index stream and each span stream
     * of the rolling policy.
     */
    private final ContentResolver contentResolver;

    public OnlineServiceFileImageFileStrategy(long spanSize, ContentResolver contentResolver) {
		super(spanSize);
        this.contentResolver = contentResolver;
	}
	
	/**
	 * Uses getClass, so a subclass reports its own simple name.
	 */
	public String getName() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * Output always goes to local multi-part files under the image's local directory, named from
	 * the base name and section type and split every spanSize bytes.
	 */
	@Override
	public FileOutputMultiPartPolicy createOutputRollingPolicy(
			ImageFileInfo imageFileInfo, ImageFileSectionType type, long spanSize) {
		return new ImageFileStrategyOutputMultiPartPolicy(imageFileInfo.getLocalDir(), getFileName(imageFileInfo.getBaseName(), type), spanSize, imageFileInfo);
	}

	/**
	 * Takes the same path as any other section, with no Index and the INDEX section type.
	 */
	@Override
	public InputStreamWithPosition createInputStreamForIndex(
			ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		return createInputStream(imageFileInfo, null, ImageFileSectionType.INDEX);
	}
	
	@Override
	public InputStreamWithPosition createInputStream(ImageFileInfo imageFileInfo, Index index, ImageFileSectionType part) throws IOException {
        logger.finest("Creating input stream for " + imageFileInfo);

		InputStreamWithPosition retVal = null;
		
		// Cached images are read from the local directory by the parent, and a null localDir is
		// rejected before the parent sees it.
		if(imageFileInfo.isCached()) {
			if(imageFileInfo.getLocalDir() == null) {
				throw new IllegalArgumentException("ImageFileInfo must have localDir set");
			}
			
			retVal = super.createInputStream(imageFileInfo, index, part);
		} else {
			// Non-cached images need the part set attached by CollationContext.add, and any other
			// extra, including null, raises IllegalStateException.
			if(!(imageFileInfo.getLocationExtra() instanceof OnlineServicePartSet)) {
				throw new IllegalStateException("Location extra must be a SpanMap to work with OnlineServiceFileImageFileStrategy");
			}
		
			OnlineServicePartSet onlineServicePartSet = (OnlineServicePartSet)imageFileInfo.getLocationExtra();
		
			// The header and the index are each a single remote file, so they are opened directly
			// without a rolling policy.
			if(part == ImageFileSectionType.HEADER) {
				retVal = new OnlineServiceInputStream(this.contentResolver, onlineServicePartSet.headerUri);
			} else if(part == ImageFileSectionType.INDEX) {
				retVal = new OnlineServiceInputStream(this.contentResolver, onlineServicePartSet.indexUri);
			} else {
				SpanMap spanMap = null;
				// Every section other than HEADER, INDEX and COMPRESSED reads the uncompressed
				// span map, and that map must be non-empty or the policy constructor throws
				// IllegalArgumentException.
				if(part == ImageFileSectionType.COMPRESSED) {
					spanMap = onlineServicePartSet.compressedSpanMap;
				} else {
					spanMap = onlineServicePartSet.uncompressedSpanMap;
				}

                // The rolling stream presents the spans as one stream, with the policy opening the
                // next span's URI as each one ends.
                OnlineServiceInputMultiPartPolicy inputMultiPartPolicy = new OnlineServiceInputMultiPartPolicy(spanMap, this.contentResolver);
                RollingInputStream inputStream = new RollingInputStream(inputMultiPartPolicy);
                retVal = inputStream;
			}
		}

		return retVal;
	}
	
	/**
	 * The cursor must be positioned on the row to add, and rows whose name classifyFile does not
	 * recognise are logged and skipped.
	 */
	public void collate(CollationContext collationContext, UriBuilder uriBuilder, Cursor cursor) {
		
		String remoteName = CursorUtils.getStringValue(cursor, "name");
		logger.finest("Adding file " + remoteName + " to collation");

		MultiPartLocalSpannedFileImageFileStrategy.FileClassificationResult classificationResult = classifyFile(remoteName);
		
		if(classificationResult == null) {
			logger.info("Skipping file not part of backup " + remoteName);
			return;
		}
		
		collationContext.add(uriBuilder, cursor, remoteName, classificationResult);
	}
	
	/**
	 * Accumulates rows across many collate calls, keyed by base name, so that all parts of one
	 * image end up in the same record.
	 */
	public static class CollationContext  {
		/**
		 * When true, a second header or index URI for the same base name is kept in overflow
		 * instead of raising IllegalStateException.
		 */
		private boolean cleanUpMode;
		/**
		 * Copied into every ImageFileInfo this context creates, and encryption with a password is
		 * always set to false.
		 */
		private boolean encryptWithKey;
		private Map<String, ImageFileInfo> collationMap;
		
		public CollationContext(boolean cleanUpMode, boolean encryptWithKey) {
			this.cleanUpMode = cleanUpMode;
			this.encryptWithKey = encryptWithKey;
			this.collationMap = Maps.newHashMap();
		}
		
		public void add(UriBuilder uriBuilder, Cursor cursor, String remoteName, MultiPartLocalSpannedFileImageFileStrategy.FileClassificationResult classificationResult) {
			OnlineServicePartSet onlineServicePartSet = null;

			String id = CursorUtils.getStringValue(cursor, "location_id");
			long size = CursorUtils.getLongValue(cursor, "size");
			Uri uri = uriBuilder.buildUri(id);

			// The first row seen for a base name supplies the record's id, scheduled, compressed,
			// modified date and size, while later rows with that base name only add their part.
			if(!collationMap.containsKey(classificationResult.baseName)) {
				ImageFileInfo imageFileInfo = ImageFileInfo.createFromId(id);
				imageFileInfo.setScheduled(CursorUtils.getBooleanValue(cursor, "scheduled"));
				imageFileInfo.setDisplayName(classificationResult.baseName);
				imageFileInfo.setBaseName(classificationResult.baseName);
				imageFileInfo.setIsRemote(true);
				imageFileInfo.setIsNew(false);
				imageFileInfo.setCompressed(CursorUtils.getBooleanValue(cursor, "compressed"));
				imageFileInfo.setEncryptedWithPassword(false);
				imageFileInfo.setEncryptedWithKey(encryptWithKey);
				imageFileInfo.setModifiedDate(CursorUtils.getLongValue(cursor, "modified_date"));
				imageFileInfo.setSize(size);
				onlineServicePartSet = new OnlineServicePartSet();
				imageFileInfo.setLocationExtra(onlineServicePartSet);
				
				collationMap.put(classificationResult.baseName, imageFileInfo);
			} else {
                ImageFileInfo imageFileInfo = collationMap.get(classificationResult.baseName);
				onlineServicePartSet = (OnlineServicePartSet)imageFileInfo.getLocationExtra();
			}
			
			// add the part to the set
			switch(classificationResult.sectionType) {
			// For example, with cleanUpMode false a second header row logs a severe message and
			// throws, and with it true the URI goes to overflow and the first header is kept.
			case HEADER:
				if(onlineServicePartSet.headerUri != null) {
					if(cleanUpMode) {
						onlineServicePartSet.overflow.add(uri);
					} else {
						logger.severe("Already added header uri " + onlineServicePartSet.headerUri + " can't add " + uri);
						throw new IllegalStateException("There can only be one header uri");
					}
				} else {
					onlineServicePartSet.headerUri = uri;
				}
				break;
			case COMPRESSED:
				// Data parts are appended in cursor order and are only put in sequence later by
				// complete.
				onlineServicePartSet.compressedParts.add(new OnlineServicePartSet.Part(remoteName, uri, size));
				break;
			case UNCOMPRESSED:
				onlineServicePartSet.uncompressedParts.add(new OnlineServicePartSet.Part(remoteName, uri, size));
				break;
			case INDEX:
				if(onlineServicePartSet.indexUri != null) {
					if(cleanUpMode) {
						onlineServicePartSet.overflow.add(uri);
					} else {
						logger.severe("Already added index uri " + onlineServicePartSet.indexUri + " can't add " + uri);
						throw new IllegalStateException("There can only be one index uri");
					}
				} else {
					onlineServicePartSet.indexUri = uri;
				}
				break;
			// Any other section type cannot be placed in the set and aborts the collation.
			default:
				// Cannot add the part
				throw new IllegalStateException("No part defined from section type " + classificationResult.sectionType);
			}	
		}
		
		/**
		 * Must be called after the last add and before the records are read, since until then both
		 * span maps are the empty ones from the constructor. Calling it again rebuilds the maps
		 * from the same part lists.
		 */
		public void complete() {
			for(ImageFileInfo imageFileInfo : collationMap.values()) {
				OnlineServicePartSet onlineServicePartSet = (OnlineServicePartSet)imageFileInfo.getLocationExtra();
				onlineServicePartSet.compressedSpanMap = convertParts(onlineServicePartSet.compressedParts);
				onlineServicePartSet.uncompressedSpanMap = convertParts(onlineServicePartSet.uncompressedParts);
			}
		}
		
		/**
		 * Sorts the list in place by the number in each part name's extension, then adds one span
		 * per part in that order. For example, extensions 2, 10 and 1 are ordered 1, 2, 10, where
		 * string order would put 10 before 2. An extension that is not an integer makes
		 * Integer.valueOf throw NumberFormatException.
		 */
		private SpanMap convertParts(List<OnlineServicePartSet.Part> parts) {
			Collections.sort(parts, 
				new Comparator<OnlineServicePartSet.Part>() {
					public int compare(OnlineServicePartSet.Part part1, OnlineServicePartSet.Part part2) {
						String part1Seq = FilenameUtils.getExtension(part1.name);
						String part2Seq = FilenameUtils.getExtension(part2.name);
						
						Integer part1Int = Integer.valueOf(part1Seq);
						Integer part2Int = Integer.valueOf(part2Seq);
						
						return part1Int.compareTo(part2Int);
					}	
				}
			);
			
			SpanMap map = new SpanMap();
			for(OnlineServicePartSet.Part part : parts) {
				// The input policy casts each span's tag to a Uri to open it, so the part URI
				// given here is what gets read for that span.
				map.addSpan(SpanMap.Span.create(map, part.name, part.uri, part.size));
			}
		
			return map;
		}

		/**
		 * The span maps in these records are only filled once complete has run.
		 */
		public Collection<ImageFileInfo> getImageFileInfo() {
			return collationMap.values();
		}
	}
	
	/**
	 * Stored as the image's location extra and made Parcelable so it can cross a process boundary.
	 * The part lists are the raw collation input, and the span maps built from them are what
	 * readers use.
	 */
	public static class OnlineServicePartSet implements Parcelable {
		public Uri headerUri;
		public SpanMap compressedSpanMap;
		public SpanMap uncompressedSpanMap;
		public List<Part> compressedParts;
		public List<Part> uncompressedParts;
		public Uri indexUri;
		/**
		 * Extra header or index URIs collected in clean-up mode.
		 */
		public List<Uri> overflow;
		
		/**
		 * Starts with empty span maps, so a reader that runs before complete sees zero spans.
		 */
		public OnlineServicePartSet() {
			this.compressedSpanMap = new SpanMap();
			this.uncompressedSpanMap = new SpanMap();
			this.compressedParts = Lists.newArrayList();
			this.uncompressedParts = Lists.newArrayList();
			this.overflow = Lists.newArrayList();
		}
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them: header, the two span maps
		 * as Serializable, the three lists, then the index. Changing either side alone misreads
		 * the parcel.
		 */
		public OnlineServicePartSet(Parcel parcel) {
			compressedParts = Lists.newArrayList();
			uncompressedParts = Lists.newArrayList();
			overflow = Lists.newArrayList();
			headerUri = parcel.readParcelable(Uri.class.getClassLoader());
			compressedSpanMap = (SpanMap)parcel.readSerializable();
			uncompressedSpanMap = (SpanMap)parcel.readSerializable();
			parcel.readList(compressedParts, OnlineServicePartSet.Part.class.getClassLoader());
			parcel.readList(uncompressedParts, OnlineServicePartSet.Part.class.getClassLoader());
			parcel.readList(overflow, Uri.class.getClassLoader());
			indexUri = parcel.readParcelable(Uri.class.getClassLoader());
		}
		
		public static final Parcelable.Creator<OnlineServicePartSet> CREATOR
				= new Parcelable.Creator<OnlineServicePartSet>() {
			public OnlineServicePartSet createFromParcel(Parcel in) {
		        return new OnlineServicePartSet(in);
		    }
		
		    public OnlineServicePartSet[] newArray(int size) {
		        return new OnlineServicePartSet[size];
		    }
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Save the fields of self so they can be passed
		 * to the other side of an AIDL boundary.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeParcelable(headerUri, flags);
			parcel.writeSerializable(compressedSpanMap);
			parcel.writeSerializable(uncompressedSpanMap);
			parcel.writeList(compressedParts);
			parcel.writeList(uncompressedParts);
			parcel.writeList(overflow);
			parcel.writeParcelable(indexUri, flags);
		}
		
		/**
		 * One numbered data file, whose name sets its order and whose size becomes its span
		 * length.
		 */
		public static class Part implements Parcelable{
			public String name;
			public Uri uri;
			private long size;
			
			public Part(String name, Uri uri, long size) {
				this.name = name;
				this.uri = uri;
				this.size = size;
			}
			
			/**
			 * Reads name, URI and size in the order writeToParcel writes them.
			 */
			public Part(Parcel parcel) {
				this.name = parcel.readString();
				this.uri = parcel.readParcelable(Uri.class.getClassLoader());
				this.size = parcel.readLong();
			}
			
			public static final Parcelable.Creator<OnlineServicePartSet.Part> CREATOR
					= new Parcelable.Creator<OnlineServicePartSet.Part>() {
				public OnlineServicePartSet.Part createFromParcel(Parcel in) {
			        return new OnlineServicePartSet.Part(in);
			    }
		
			    public OnlineServicePartSet.Part[] newArray(int size) {
			        return new OnlineServicePartSet.Part[size];
			    }
			};
			
			@Override
			public int describeContents() {
				return 0;
			}
			
			@Override
			public void writeToParcel(Parcel parcel, int flags) {
				parcel.writeString(name);
				parcel.writeParcelable(uri, flags);
				parcel.writeLong(size);
			}
			
		}
	}
}
