/*
 * Fills in the Profile parts that come from the name alone: both authority strings are fixed
 * prefixes with the name added, and both permission checks are enabled. Subclasses supply the
 * cloud credentials and may override these defaults.
 */
package com.belvirix.online.profile;

public abstract class ProfileBase implements Profile {

  private final String name;

  private final String flavor;

  protected ProfileBase(String name) {
    // The flavor is left null when only a name is given.
    this(name, null);
  }

  protected ProfileBase(String name, String flavor) {
    this.name = name;
    this.flavor = flavor;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getFlavor() {
    return this.flavor;
  }

  @Override
  public String getOnlineAuthority() {
    // For the name "x" this gives "com.belvirix.backup.onlineservice.x"; renaming a profile
    // changes its authority.
    return "com.belvirix.backup.onlineservice." + this.name;
  }

  @Override
  public String getUploadsAuthority() {
    // Same pattern with a different prefix: the name "x" gives "com.belvirix.backup.uploads.x".
    return "com.belvirix.backup.uploads." + this.name;
  }

  @Override
  public boolean shouldEnforceOnlinePermission() {
    return true;
  }

  @Override
  public boolean shouldEnforceUploadPermission() {
    return true;
  }
}
