package com.belvirix.backup.appsettings;

/**
 * A value object pairing a package identifier with its display name. Equality and hashing use both
 * fields and treat null fields as equal to each other.
 */
public class PackageName {
    private String packageName;
    private String displayName;

    /**
     * The package name comes first; PackageGroupingsRepository.parsePackage returns its pair in
     * the reverse order and swaps the values back when it builds this object.
     */
    public PackageName(final String packageName, final String displayName) {
        this.displayName = displayName;
        this.packageName = packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final PackageName that = (PackageName) o;

        // Two instances are equal only when both fields match. The same package under two
        // different display names counts as two distinct values, so a set can hold both.
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0, which keeps the hash consistent with equals treating two
        // null fields as equal.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PackageName{" +
                "displayName='" + displayName + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
