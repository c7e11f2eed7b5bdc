package com.belvirix.backup.provider.restore;

/**
 * A callback interface for handling special cases of System Setting restores.
 */
public interface ISystemSettingRestoreAction {
    /**
     * Receives each restored setting as a key/value string pair.
     */
    void setValue(String key, String value);

    void notify(String key, final String value);

    void postRestore();
}
