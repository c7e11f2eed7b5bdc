/*
 * Holds the Box destination settings that BoxNetUploadManager deserialises from an upload's
 * destination data. These sit next to the cache file and cache id that the manager reads through
 * the CacheManagerUploadData base type.
 */
package com.belvirix.onlineservice.boxnet;

import android.text.TextUtils;

import com.belvirix.onlineservice.CacheManagerUploadData;

public class BoxNetUploadData extends CacheManagerUploadData {

    private static final long serialVersionUID = 155011815236658856L;

    private String apiKey;
    private String authToken;
    private String displayName;
    private String folderId;
    private String[] tags;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderId() {
        return this.folderId;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[] getTags() {
        return this.tags;
    }

    /**
     * Requires display name, API key, auth token and folder id to be non-empty. Tags may be null,
     * and in that case the manager skips tagging.
     */
    public boolean valid() {
        return (!TextUtils.isEmpty(this.displayName) &&
                !TextUtils.isEmpty(this.apiKey) &&
                !TextUtils.isEmpty(this.authToken) &&
                !TextUtils.isEmpty(this.folderId));
    }
}
