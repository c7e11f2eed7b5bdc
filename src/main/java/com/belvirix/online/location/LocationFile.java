/*
 * Mutable record describing one stored backup file: its name, owning location, flags, timestamps,
 * size and download URL. toArray flattens it into a fixed row of twelve values. Every instance
 * gets a numeric id from a counter shared by all instances, which resetId restarts.
 */
package com.belvirix.online.location;

public class LocationFile {

  /**
   * Set only by the constructor and has no getter, so it shows up only as the first element of
   * toArray.
   */
  private int id;

  private String name;

  private String locationId;

  private boolean scheduled;

  private boolean remote;

  private boolean compressed;

  private boolean encryptedWithPassword;

  private boolean encryptedWithKey;

  private long modifiedDate;

  private String data1;

  private long size;

  private String downloadUrl;

  /**
   * Each constructor call takes the current value and then increments it, so instances created
   * after a reset are numbered 0, 1, 2 and so on.
   */
  private static int sId = 0;

  public LocationFile() {
    this.id = sId++;
  }

  /**
   * The row order differs from the field order: id, name, locationId, then the five flags as 1 or
   * 0, then modifiedDate, size, downloadUrl, and data1 last. The array size of 12 matches the
   * twelve assignments, so adding a field means changing both.
   */
  public Object[] toArray() {
    Object[] rv = new Object[12];

    int n = 0;

    rv[n++] = id;
    rv[n++] = this.name;
    rv[n++] = this.locationId;
    rv[n++] = this.scheduled ? 1 : 0;
    rv[n++] = this.remote ? 1 : 0;
    rv[n++] = this.compressed ? 1 : 0;
    rv[n++] = this.encryptedWithPassword ? 1 : 0;
    rv[n++] = this.encryptedWithKey ? 1 : 0;
    rv[n++] = this.modifiedDate;
    rv[n++] = this.size;
    rv[n++] = this.downloadUrl;
    rv[n++] = this.data1;

    return rv;
  }

  public boolean isCompressed() {
    return compressed;
  }

  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isEncryptedWithKey() {
    return encryptedWithKey;
  }

  public void setEncryptedWithKey(boolean encryptedWithKey) {
    this.encryptedWithKey = encryptedWithKey;
  }

  public boolean isEncryptedWithPassword() {
    return encryptedWithPassword;
  }

  public void setEncryptedWithPassword(boolean encryptedWithPassword) {
    this.encryptedWithPassword = encryptedWithPassword;
  }

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

  public long getModifiedDate() {
    return modifiedDate;
  }

  public void setModifiedDate(long modifiedDate) {
    this.modifiedDate = modifiedDate;
  }

  public boolean isRemote() {
    return remote;
  }

  public void setRemote(boolean remote) {
    this.remote = remote;
  }

  public boolean isScheduled() {
    return scheduled;
  }

  public void setScheduled(boolean scheduled) {
    this.scheduled = scheduled;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String getData1() {
    return data1;
  }

  public void setData1(String data1) {
    this.data1 = data1;
  }

  public String getDownloadUrl() {
    return this.downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  /**
   * Ids already handed out are kept, so objects created after a reset can repeat earlier ids.
   */
  public static void resetId() {
    sId = 0;
  }
}
