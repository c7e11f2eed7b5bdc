package com.belvirix.online.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

public class UploadHandler {

    private static final Logger logger = Logger.getLogger(UploadHandler.class.getName());

	private static final UploadHandler uploadHandler = new UploadHandler();
	
    private final int maxConcurrentUploadsAllowed;

    /**
     * Insertion order makes uploads start first come, first served; putting an id that is already
     * queued replaces its info but keeps its place.
     */
    private final LinkedHashMap<Long, UploadInfo> uploadsQueue = new LinkedHashMap<Long, UploadInfo>();
	
    private final HashMap<Long, UploadInfo> uploadsInProgress = new HashMap<Long, UploadInfo>();
    
    public UploadHandler() {
    	this.maxConcurrentUploadsAllowed = 3;
    }
	
	static UploadHandler getInstance() {
		return uploadHandler;
	}

    synchronized void enqueueUpload(final UploadInfo uploadInfo) {
        if (!uploadsQueue.containsKey(uploadInfo.id)) {
            logger.fine("enqueued upload. id: " + uploadInfo.id);
        }
        uploadsQueue.put(uploadInfo.id, uploadInfo);

        startUploadThread();
    }

    /**
     * Attempt to start any queued uploads - should be called
     * after any event that reduces the number of active uploads.
     *
     * Started uploads are taken out of the pending list and put on the active list.
     */
    private synchronized void startUploadThread() {
        Iterator<Long> iterator = uploadsQueue.keySet().iterator();

        ArrayList<Long> startedUploadIds = new ArrayList<Long>();


        // At most maxConcurrentUploadsAllowed (3) uploads run at once; the rest stay queued until
        // dequeueUpload frees a slot.
        while (uploadsInProgress.size() < maxConcurrentUploadsAllowed && iterator.hasNext()) {

            Long id = iterator.next();

            UploadInfo uploadInfo = uploadsQueue.get(id);

            uploadInfo.startUploadThread();
            startedUploadIds.add(id);

            uploadsInProgress.put(id, uploadsQueue.get(id));

            logger.fine("started upload for : " + id);

        }

        // Removal waits until iteration ends, because removing keys from the map during keySet
        // iteration throws ConcurrentModificationException.
        for (Long id : startedUploadIds) {
            uploadsQueue.remove(id);
        }

    }

    synchronized boolean hasUploadInQueue(long id) {
        return uploadsQueue.containsKey(id) || uploadsInProgress.containsKey(id);
    }

    synchronized void dequeueUpload(final long uploadId) {

        uploadsInProgress.remove(uploadId);

        startUploadThread();

        // Wakes threads waiting on this handler once nothing is queued or running.
        if (uploadsInProgress.size() == 0 && uploadsQueue.size() == 0) {
            notifyAll();
        }
    }
	

}
