/*
 * Builds a two-tab screen: one tab hosts the backup file list and the other hosts the schedule
 * activity. Each tab has its own indicator, inflated from the shared tab layout and given its own
 * title.
 */
package com.belvirix.backup.layout;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvirix.backup.R;

public class BackupTabs extends TabActivity {
  final private static String BACKUP = "backup";
  final private static String SCHEDULE = "schedule";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    TabHost tabs = getTabHost();

    TabHost.TabSpec spec;  // Reusable TabSpec for each tab

    LayoutInflater vi = 
      (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View v = vi.inflate(R.layout.tab, null);
    TextView backupTitle =
        (TextView)v.findViewById(R.id.backup_tab_title);
      backupTitle.setText(getString(R.string.backup_backup_tab_title));

    // The two tabs use different tags so the host can tell them apart.
    spec = tabs.newTabSpec(BACKUP);
    spec.setContent(new Intent(this, BackupFileListActivity.class));
    spec.setIndicator(v);
    tabs.addTab(spec);
  
    // A second view is inflated because the first one is already the backup tab's indicator, and a
    // view can have only one parent.
    View v1 = vi.inflate(R.layout.tab, null);
    TextView scheduleTitle =
        (TextView)v1.findViewById(R.id.backup_tab_title);
    scheduleTitle.setText(getString(R.string.backup_schedule_tab_title));
    
    spec = tabs.newTabSpec(SCHEDULE);
    spec.setContent(new Intent(this, SetScheduleActivitySmall.class));
    spec.setIndicator(v1);
    tabs.addTab(spec);

    
  }
}
