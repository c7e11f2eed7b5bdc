/*
 * Identity of an app build: its name and flavor, the authority strings and permission switches for
 * the online and uploads endpoints, and cloud client credentials.
 */
package com.belvirix.online.profile;

public interface Profile {
  public String getName();

  public String getFlavor();

  public String getOnlineAuthority();

  public boolean shouldEnforceOnlinePermission();

  public String getUploadsAuthority();

  public boolean shouldEnforceUploadPermission();

  public String getGoogleDriveClientId();

  public String getKTCloudKey();

  public String getKTCloudSecret();
}
