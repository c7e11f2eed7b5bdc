/*
 * Contract for a storage place holding backup files: status checks, a display name, and a tag that
 * LocationManager uses as the lookup key. It also lists files, looks them up by id, streams,
 * downloads or deletes them, and exposes the location's config.
 */
package com.belvirix.online.location;

import com.belvirix.online.config.LocationConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public interface Location {

  public boolean isAvailable();

  public boolean isConfigured();

  public boolean isEnabled();

  public boolean isStreamingSupported();

  public void refresh();

  public String getDisplayName();

  /**
   * Must be unique among the injected locations, or building LocationManager's index fails.
   */
  public String getTag();

  public List<LocationFile> getFiles() throws IOException;

  public LocationFile getFileById(String id) throws IOException;

  public void streamFile(String locationId, String filename, OutputStream output) throws IOException;

  public void downloadFile(String locationId, String filename, File destination) throws IOException;

  public void deleteFile(String locationId) throws IOException;

  public LocationConfig getConfig();
}
