/*
 * Registers every backup provider class in a multibinder keyed by EntryType, using each provider's
 * own ENTRY_ID constant as the key. This lets the rest of the program look up the provider for a
 * given entry type through dependency injection. Adding a provider means declaring its ENTRY_ID
 * and adding one line here.
 */
package com.belvirix.backup.provider.backup;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;

public class BackupProviderModule extends ContainerModule {
    @Override
    public void prepareBindings() {
        // Creates a map-style binder from an EntryType key to an IBackupProvider implementation.
        IMultiBinderBuilder<EntryType, IBackupProvider> multibinder = newMultiBinder(EntryType.class, IBackupProvider.class);
        multibinder.addBinding(ContactsBackupProvider.ENTRY_ID).to(ContactsBackupProvider.class);
        // Both contacts providers are bound. ContactsBackupProvider marks itself unsupported
        // whenever ContactsExtra reports that contact contracts are supported.
        multibinder.addBinding(ContactsContractBackupProvider.ENTRY_ID).to(ContactsContractBackupProvider.class);
        multibinder.addBinding(BookmarksBackupProvider.ENTRY_ID).to(BookmarksBackupProvider.class);
        multibinder.addBinding(SmsBackupProvider.ENTRY_ID).to(SmsBackupProvider.class);
        multibinder.addBinding(CallLogBackupProvider.ENTRY_ID).to(CallLogBackupProvider.class);        
        multibinder.addBinding(MediaImagesBackupProvider.ENTRY_ID).to(MediaImagesBackupProvider.class);        
        multibinder.addBinding(MediaVideoBackupProvider.ENTRY_ID).to(MediaVideoBackupProvider.class);        
        multibinder.addBinding(MediaAudioBackupProvider.ENTRY_ID).to(MediaAudioBackupProvider.class);        
        multibinder.addBinding(SystemSettingsBackupProvider.ENTRY_ID).to(SystemSettingsBackupProvider.class);        
        multibinder.addBinding(HtcWidgetsBackupProvider.ENTRY_ID).to(HtcWidgetsBackupProvider.class);        
        multibinder.addBinding(WallpaperBackupProvider.ENTRY_ID).to(WallpaperBackupProvider.class);        
        multibinder.addBinding(RingtonesBackupProvider.ENTRY_ID).to(RingtonesBackupProvider.class);        
        multibinder.addBinding(MmsBackupProvider.ENTRY_ID).to(MmsBackupProvider.class);
        multibinder.addBinding(CalendarBackupProvider.ENTRY_ID).to(CalendarBackupProvider.class);
        // The settings providers bound here each register under their own ENTRY_ID, for example
        // EntryType.ApplicationSettings for ApplicationSettingsBackupProvider.
        multibinder.addBinding(ApplicationSettingsBackupProvider.ENTRY_ID).to(ApplicationSettingsBackupProvider.class);
        multibinder.addBinding(ApplicationSettingsImBackupProvider.ENTRY_ID).to(ApplicationSettingsImBackupProvider.class);
        multibinder.addBinding(HtcApplicationSettingsBackupProvider.ENTRY_ID).to(HtcApplicationSettingsBackupProvider.class);
        // Keyed by EntryType.Applications, the value of ApplicationBackupProvider.ENTRY_ID.
        multibinder.addBinding(ApplicationBackupProvider.ENTRY_ID).to(ApplicationBackupProvider.class);
     }
}
