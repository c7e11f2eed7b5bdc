/*
 * Holds the Dropbox destination settings that DropboxUploadManager deserialises from an upload's
 * destination data: the token key and secret, display name, root and path. These sit alongside the
 * cache file and cache id that the manager reads through the CacheManagerUploadData base type.
 */
package com.belvirix.onlineservice.dropbox;

import android.text.TextUtils;

import com.belvirix.onlineservice.CacheManagerUploadData;

public class DropboxUploadData extends CacheManagerUploadData {

    private static final long serialVersionUID = 155011815236658856L;

    private String authTokenKey;
    private String authTokenSecret;
    private String displayName;
    private String dropboxRoot;
    private String path;

    public void setAuthTokenKey(String authTokenKey) {
        this.authTokenKey = authTokenKey;
    }

    public String getAuthTokenKey() {
        return this.authTokenKey;
    }

    public void setAuthTokenSecret(String authTokenSecret) {
        this.authTokenSecret = authTokenSecret;
    }

    public String getAuthTokenSecret() {
        return this.authTokenSecret;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDropboxRoot(String dropboxRoot) {
        this.dropboxRoot = dropboxRoot;
    }

    public String getDropboxRoot() {
        return this.dropboxRoot;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * All five strings must be non-empty. The manager throws IllegalStateException otherwise,
     * which ends up as an OnlineException with no HTTP status.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(this.authTokenKey)
                && !TextUtils.isEmpty(this.authTokenSecret)
                && !TextUtils.isEmpty(this.displayName)
                && !TextUtils.isEmpty(this.dropboxRoot)
                && !TextUtils.isEmpty(this.path));
    }
}
