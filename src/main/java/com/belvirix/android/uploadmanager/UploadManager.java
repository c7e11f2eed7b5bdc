package com.belvirix.android.uploadmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.belvirix.collections.Lists;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.util.List;

/**
 * Client API for queuing uploads with the uploads content provider
 * described by {@link UploadsContract}.
 */
public class UploadManager {
	
	/**
     * Broadcast intent action for a completed upload.
     */
	public final static String ACTION_UPLOAD_COMPLETE = "com.belvirix.intent.action.UPLOAD_COMPLETE";
	
	public final static String EXTRA_UPLOAD_ID = "extra_upload_id";
	
    /**
     * This class contains all the information necessary to request a 
     * new upload. The destination is required by the constructor and
     * destination data must be set before the request is enqueued.
     */
    public static class Request {
        private String destination;
        
        /**
         * Bits of network type flags that can be used with 
         * setAllowedNetworkTypes(int)
         * to control on what networks the upload is started.
         */
        public final static int NETWORK_MOBILE = 1 << 0;
        public final static int NETWORK_WIFI = 1 << 1;
        
        /**
         * The upload is visible in notifications.
         */
        public final static int VISIBILITY_VISIBLE = 
        		UploadsContract.VISIBILITY_VISIBLE;
        /**
         * The upload is visible in notifications and notifies on completion.
         */
        public final static int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 
        		UploadsContract.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
        /**
         * The upload is hidden from the user.
         */
        public final static int VISIBILITY_HIDDEN = 
        		UploadsContract.VISIBILITY_HIDDEN;
        /**
         * The upload only notifies on completion.
         */
        public final static int VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION = 3;

        /**
         * ~0 sets every bit, so every NETWORK_* flag counts as allowed, including flags added
         * later.
         */
        private int allowedNetworkTypes = ~0; // default to all network types allowed
        private boolean roamingAllowed = true;
        private String title;
        private String description;
        private int notificationVisibility = VISIBILITY_VISIBLE_NOTIFY_COMPLETED;
        private String notificationPackage;
        private Bundle destinationData;
        private List<Part> parts;
        
        /**
         * @param destination identifier of the upload destination, one of the
         * UploadsContract.DESTINATION_* constants.
         */
        public Request(String destination) {
        	// Rejected here so the destination column is never written as null.
        	if (destination == null) {
        		throw new NullPointerException();
        	}
        	
        	// The list is created in the constructor, so getParts never returns null. With no
        	// parts added, enqueue stores an upload row with no part rows.
        	this.parts = Lists.newArrayList();
        	this.destination = destination;
        }
        
        /**
         * Set destination data.
         * @param destinationData data used by the destination
         * @return this object
         */
        public Request setDestinationData(Bundle destinationData) {
        	this.destinationData = destinationData;
        	return this;
        }
        
        /**
         * Add a part to this upload. The first part's file name becomes the
         * title if no title is set.
         *
         * @param localPath file to upload
         * @param destinationData data used by the destination for this part
         * @return this object
         */
        public Request addPart(File localPath, Bundle destinationData) {
        	// Only the first added part sets the title, and only while the title is still null. A
        	// later setTitle still overrides it. A null localPath throws here.
        	if (title == null) {
        		title = FilenameUtils.getName(localPath.getPath());
        	}
        	
        	parts.add(new Part(localPath, destinationData));
        	
            return this;
        }

        /**
         * Set the allowed network types. More than one value is allowed.
         *
         * @param flags any combination of the NETWORK_* bit flags.
         * @return this object
         */
        public Request setAllowedNetworkTypes(int flags) {
        	// Replaces the mask rather than adding to it. For example, NETWORK_WIFI alone (2)
        	// leaves mobile (1) disallowed.
        	allowedNetworkTypes = flags;
            return this;
        }

        /**
         * Set whether this upload may proceed over a roaming connection.  By default, roaming is allowed.
         * @param allowed whether to allow a roaming connection to be used
         * @return this object
         */
        public Request setAllowedOverRoaming(boolean allowed) {
        	roamingAllowed = allowed;
            return this;
        }

        /**
         * Set the title of this upload, to be displayed in notifications (if enabled).  
         * If no title is given, this will default to the filename.
         * @return this object
         */
        public Request setTitle(String title) {
        	this.title = title;
            return this;
        }

        /**
         * Set a description of this upload, to be displayed in notifications (if enabled)
         * @return this object
         */
        public Request setDescription(String description) {
        	this.description = description;
            return this;
        }

        /**
         * Set the notification package.
         */
        public Request setNotificationPackage(String notificationPackage) {
        	this.notificationPackage = notificationPackage;
        	return this;
        }
        
        /**
         * Set the notification visibility state of this upload.
         * 
         * By default, the upload is VISIBILITY_VISIBLE_NOTIFY_COMPLETED.
         * @param visibility the visibility setting value
         * @return this object
         */
        public Request setNotificationVisibility(int visibility) {
        	this.notificationVisibility = visibility;
            return this;
        }
        
        /**
         * @return The list of parts that make up this upload
         */
        public List<Part> getParts() {
        	// This is the live list, so changes made through it change what enqueue inserts.
        	return parts;
        }
        
        /**
         * enqueue parcels each part's destinationData, so every part needs a non-null bundle by
         * the time it is enqueued.
         */
        public static class Part {
        	public File localPath;
        	public Bundle destinationData;
        	
        	public Part(File localPath, Bundle destinationData) {
        		this.localPath = localPath;
        		this.destinationData = destinationData;
        	}
        	
        	public Part(File localPath) {
        		this(localPath, null);
        	}
        }

        /**
         * @return ContentValues to be passed to ContentResolver.insert()
         */
        ContentValues toContentValues() {
        	// Destination data is checked only here, at enqueue time, not when it is set.
        	if (destinationData == null) {
        		throw new IllegalStateException("Must provide destination data");
        	}
        	
            ContentValues values = new ContentValues();
            values.put(UploadsContract.Upload.COLUMN_TITLE, title);
            values.put(UploadsContract.Upload.COLUMN_DESCRIPTION, description);
            values.put(UploadsContract.Upload.COLUMN_DESTINATION, destination);
            
            // The bundle is parcelled, then Base64-encoded so it fits a text column. Readers must
            // decode it and unmarshall a Parcel to get it back.
            Parcel parcel = Parcel.obtain();
    		destinationData.writeToParcel(parcel, 0);
    		values.put(UploadsContract.Upload.COLUMN_DESTINATION_DATA, Base64.encodeToString(parcel.marshall(), Base64.DEFAULT));
    		parcel.recycle();
            // Left out when unset, so the provider's default for the column applies.
            if (notificationPackage != null) {
            	values.put(UploadsContract.Upload.COLUMN_NOTIFICATION_PACKAGE, notificationPackage);
            }
            values.put(UploadsContract.Upload.COLUMN_VISIBILITY, notificationVisibility);
            values.put(UploadsContract.Upload.COLUMN_ALLOWED_NETWORK_TYPES, allowedNetworkTypes);
            values.put(UploadsContract.Upload.COLUMN_ALLOW_ROAMING, roamingAllowed);
            
            return values;
        }

		public String getDestination() {
			return destination;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}
    }
    
    private final Context context;
    
    /**
     * @hide
     */
    public UploadManager(Context context) {
    	// Keeps the application context, so an Activity passed in is not held for the manager's
    	// lifetime.
    	this.context = context.getApplicationContext();
    }

    /**
     * Enqueue a new upload. Returns the URI of the upload.
     */
    public Uri enqueue(Request request) {
    	// The upload row is inserted first so its id can key the parts. Its status is set to
    	// pending only after every part row exists.
    	ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = request.toContentValues();
        
        Uri uploadUri = contentResolver.insert(UploadsContract.Upload.getContentUri(), values);
        // The provider must return a URI whose last segment is the numeric row id. Otherwise
        // parseLong throws.
        long id = Long.parseLong(uploadUri.getLastPathSegment());
        
        Uri partsUri = UploadsContract.Upload.buildPartsUri(id);
		for (Request.Part part : request.getParts()) {
			ContentValues partValues = new ContentValues();
			
			partValues.put(UploadsContract.Part.COLUMN_LOCAL_PATH, part.localPath.getPath());
			// File.length() gives 0 for a missing file, so the size is taken as it is at enqueue
			// time.
			partValues.put(UploadsContract.Part.COLUMN_TOTAL_BYTES, part.localPath.length());
			
			Parcel parcel = Parcel.obtain();
			part.destinationData.writeToParcel(parcel, 0);
			partValues.put(UploadsContract.Part.COLUMN_DESTINATION_DATA, Base64.encodeToString(parcel.marshall(), Base64.DEFAULT));
			parcel.recycle();
			
			contentResolver.insert(partsUri, partValues);
		}
		
		// now that all parts are stored, mark the upload as pending
		values.clear();
		values.put(UploadsContract.Upload.COLUMN_STATUS, UploadsContract.STATUS_PENDING);
		contentResolver.update(uploadUri, values, null, null);

        return uploadUri;
    }
    
}
