/*
 * Activity that lets the user choose whether scheduled backups run never, daily, weekly or
 * monthly, on which days, and at what time, and pushes each choice to the injected
 * IScheduleManager. A five-row list backed by scheduleType drives it: tapping a type row enables
 * only that entry, and updateSchedule applies it through the matching set*Backup method, falling
 * back to NEVER when the pre-backup check or the engine call fails. Day and time pickers edit the
 * shared daysOfWeek, daysOfMonth, hour and minute fields, which refreshTime and the day refreshers
 * turn into row subtitles. On resume the screen waits for the operation context's index, then
 * refreshUI loads saved preferences, overlays the engine's current schedule through the
 * ScheduleReader visitor, and redraws. onPause writes the fields back to preferences.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvirix.backup.R;
import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.categories.IBackupCatgeoryHelper;
import com.belvirix.backup.categories.ScheduledBackupCategoryHelper;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.io.IBackupPathManager;
import com.belvirix.backup.schedule.Frequency;
import com.belvirix.controller.controller_fileaccess;
import com.belvirix.diagnostic.BitSetUtils;
import com.belvirix.diagnostics.BackupComponentException;
import com.belvirix.diagnostics.BackupEmptySelectionError;
import com.belvirix.diagnostics.BackupNameException;
import com.belvirix.diagnostics.DisplayExpectedError;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.scheduling.DailySchedule;
import com.belvirix.scheduling.ISchedule;
import com.belvirix.scheduling.IScheduleManager;
import com.belvirix.scheduling.IScheduleVisitor;
import com.belvirix.scheduling.MonthlySchedule;
import com.belvirix.scheduling.NeverSchedule;
import com.belvirix.scheduling.WeeklySchedule;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the scheduling of backup operations
 *
 */
public class ScheduleTime extends Activity {
	private static Logger logger = Logger.getLogger(ScheduleTime.class.getName());
	
	/**
	 * Row positions in the schedule list and also the type codes given to Frequency entries;
	 * initialiseScheduleTypeList adds entries in this same order, so a position doubles as a type.
	 * Position 4, the time row, has no constant.
	 */
	private final static int NEVER = 0;
	private final static int DAILY = 1;
	private final static int WEEKLY = 2;
	private final static int MONTHLY = 3;
	
	private IOperationContext operationContext;
	private IScheduleManager scheduleManager;
	
	private ScheduleAdapter scheduleAdapter;
	private MonthAdapter monthAdapter;
	
	/**
	 * Defines the schedule options
	 */
	private ArrayList<Frequency> scheduleType = null;		
	
	private ListView list;
	/**
	 * Builds the options menus in onPrepareOptionsMenu and handles the menu items that
	 * onOptionsItemSelected does not handle itself.
	 */
	private menu menuBuilder = new menu();	
		
	private IBackupCatgeoryHelper categoryHelper;
	
	private Context context;
	
	/**
	 * One flag per entry of the days_of_week resource array, seven in all; by default indices 1, 3
	 * and 5 are set.
	 */
	private boolean[] daysOfWeek = new boolean[] {false,true,false,true,false,true,false};	
	/**
	 * 31 flags, one per day-of-month label; by default only index 0 is set. The month grid's cells
	 * read this array directly.
	 */
	private boolean[] daysOfMonth = new boolean[] {true,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * These start as aliases of the real arrays; the week dialog replaces tempDaysOfWeek with a
	 * copy before editing, and the month dialog keeps tempDaysOfMonth as a snapshot for Cancel.
	 */
	private boolean[] tempDaysOfWeek = daysOfWeek;
	private boolean[] tempDaysOfMonth = daysOfMonth;
	/**
	 * 24-hour values as delivered by TimePickerDialog; 0:00 matches the initial "12:00 am"
	 * subtitle, and loadSettings replaces both, defaulting hour to 12 when nothing is stored.
	 */
	private int hour = 0, minute = 0;
	
	/**
	 * Called when the activity starts up
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
                
        setContentView(R.layout.schedule_list);        
        context = this;
        
        operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
        scheduleManager = GuiceContainer.getInjector().getInstance(IScheduleManager.class);
        
	  	categoryHelper = new ScheduledBackupCategoryHelper();
	  	
	  	this.scheduleType = new ArrayList<Frequency>();
    	this.initialiseScheduleTypeList();
    	// The adapter keeps scheduleType as its own backing list, so changes to the Frequency
    	// entries appear once the adapter is notified.
    	scheduleAdapter = new ScheduleAdapter(this,R.layout.schedule_list_row_radio_double, scheduleType);
    	
		// The grid adapter's list only fixes the cell count of 31; each cell reads daysOfMonth
		// itself.
		monthAdapter = new MonthAdapter(context, R.layout.schedule_month_grid_item, toArrayList(daysOfMonth));
		    	
        list = (ListView)findViewById(R.id.schedule_list);
        list.setAdapter(scheduleAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            	// Rows 0 to 3 are the mutually exclusive schedule types; selectItem enables the
            	// tapped one and applies it to the engine, and the switch below then applies it
            	// again or opens a day picker.
            	if (position < 4) selectItem(position);
           	          	
                switch (position) {
                    case NEVER:
                    	updateSchedule();
                    	break;
                    case DAILY:
                    	updateSchedule();
                    	break;
                    case WEEKLY:
                    	// With no weekday chosen the day picker opens so the user can pick some;
                    	// otherwise the stored days are used as they are.
                    	if (displayWeeklyDialog()) showWeeklyDialog();
                    	else updateSchedule();
                    	break;
                    case MONTHLY:
                    	if (displayMonthlyDialog()) showMonthlyDialog();
                    	else updateSchedule();
                    	break;
                    // Time row: the picker's listener stores the new time and reapplies the
                    // schedule.
                    case 4:
                    	showTimeDialog();
                    	break;
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	// A long press opens the editor for the weekly, monthly or time row even when days are
        	// already chosen; returning true consumes the press so no click follows.
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		
        		if (position < 4) selectItem(position);
        		
        		switch (position) {
					case WEEKLY:
						showWeeklyDialog();
						break;
					case MONTHLY:
						showMonthlyDialog();
						break;
					case 4:
						TimePickerDialog timeDialog = new TimePickerDialog(context, timeSetListener, hour, minute, false);
						timeDialog.show();
						break;
				}
        		
        		return true;
        	}        	
        });
        
    }
    
    /**
     * Opens a 12-hour picker seeded with the current hour and minute; timeSetListener receives the
     * result.
     */
    private void showTimeDialog() {
		TimePickerDialog timeDialog = new TimePickerDialog(context,timeSetListener,hour,minute,false);
		timeDialog.show();
    }
    
    /**
     *  Stops the scheduler
     */
    private boolean setNeverBackup() {
    	// Disabling has no failure path here, so a NEVER selection always reports success;
    	// updateSchedule relies on this to stop falling back.
    	scheduleManager.disable(context);
    	return true;
    }
    
    /**
     * Activates the daily backup
     */
    private boolean setDailyBackup() throws IOException, IllegalStateException {
    	
    	// clearToBackup runs first and throws if the current index can't be backed up, so the
    	// engine is set only when it passes. The scheduler gets the backup target path, the
    	// 24-hour time and the canonical path of scheduleIndex.sbi in the scheduled-index
    	// directory.
    	try {
    		clearToBackup();
    		IBackupPathManager pathManager = GuiceContainer.getInjector().getInstance(IBackupPathManager.class);
    		File file = new File( pathManager.getScheduledIndexDirectory() + File.separator + "scheduleIndex.sbi");
    		scheduleManager.setDaily(context,getFullPath(),hour,minute,file.getCanonicalPath());
        	return true;        
    	} catch (BackupEmptySelectionError e) {
        	// Nothing selected to back up: the list falls back to NEVER, which itself disables the
        	// engine, and then the message is shown.
        	setScheduleToNever();
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (BackupNameException e) {
    		// A rejected backup name resets the stored scheduled file name to the default resource
    		// string; the schedule stays unset until the next attempt.
    		setDefaultFileName();
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (BackupComponentException e) {
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (Exception e) {
    		logger.log(Level.SEVERE,"Problem with the backup configuration",e);
    		new DisplayUnexpectedError(context);
    	}
    	
    	// false tells updateSchedule to fall back to NEVER.
    	return false;
    }
    
    /**
     * Activates the weekly backup
     */
    private boolean setWeeklyBackup() throws IOException, IllegalStateException {
    	
    	// Same flow as setDailyBackup, with the seven weekday flags packed by
    	// BitSetUtils.convertFromArray.
    	try {    	
    		clearToBackup();
    		IBackupPathManager pathManager = GuiceContainer.getInjector().getInstance(IBackupPathManager.class);
    		File file = new File( pathManager.getScheduledIndexDirectory() + File.separator + "scheduleIndex.sbi");    		        		
    		scheduleManager.setWeekly(context,this.getFullPath(),hour,minute,BitSetUtils.convertFromArray(daysOfWeek), file.getCanonicalPath());
        	return true;
        	
    	} catch (BackupEmptySelectionError e) {
        	setScheduleToNever();
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (BackupNameException e) {
    		setDefaultFileName();
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (BackupComponentException e) {
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	
    	
    	} catch (Exception e) {
    		logger.log(Level.SEVERE,"Problem with the backup configuration",e);
    		new DisplayUnexpectedError(context);
    	}
    	
    	return false;
    } 
    
    /**
     * Activates the monthly backup
     */
    private boolean setMonthlyBackup() throws IOException, IllegalStateException {
    	  	
    	// Same flow as setDailyBackup with the 31 month-day flags; here the index path is joined
    	// with "/".
    	try {
    	    
    		clearToBackup();
    		IBackupPathManager pathManager = GuiceContainer.getInjector().getInstance(IBackupPathManager.class);
            File file = new File( pathManager.getScheduledIndexDirectory() + "/scheduleIndex.sbi");
            scheduleManager.setMonthly(context,this.getFullPath(),hour,minute,BitSetUtils.convertFromArray(daysOfMonth), file.getCanonicalPath());
    		return true;         
    	
    	} catch (BackupEmptySelectionError e) {
        	setScheduleToNever();
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (BackupNameException e) {
    		setDefaultFileName();
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	

    	} catch (BackupComponentException e) {
        	Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
    		toast.show();        	
    	
    	} catch (Exception e) {
    		logger.log(Level.SEVERE,"Problem with the backup configuration",e);
    		new DisplayUnexpectedError(context);
    	}
    	
    	return false;
    	
    }
    
    /**
     * Checks the operation context's current index before scheduling; the three declared
     * exceptions are the ones the set*Backup methods turn into user messages.
     */
    private void clearToBackup() throws BackupEmptySelectionError, BackupNameException, BackupComponentException
    {
		controller_fileaccess fileaccess;
		fileaccess = new controller_fileaccess();
		fileaccess.clearToStartScheduledBackup(context, operationContext.getCurrentIndex());    	
    }
    
    /**
     * Selecting NEVER reruns updateSchedule, which disables the engine and redraws the list.
     */
    private void setScheduleToNever() {
    	this.selectItem(NEVER);    	
    }
    
    /**
     * Saves the default filename for backups
     */
    private void setDefaultFileName() {
    	// Same preference file that saveSettings and loadSettings use.
    	SharedPreferences settings = context.getSharedPreferences("belvirix.backup",  Context.MODE_PRIVATE);
      	SharedPreferences.Editor editor = settings.edit();
      	editor.putString("scheduled-backup-filename", getString(R.string.schedule_default_file_name));
      	editor.commit();
    }
    
    /**
     * Returns the full path to store the backup file
     * 
     * @return Full path to backup file
     */
    private String getFullPath() {
        controller_fileaccess fileAccess = new controller_fileaccess();
    	// The path comes from controller_fileaccess for the application context and is passed
    	// unchanged to the schedule manager.
    	return fileAccess.getOperationFilePath(getApplicationContext(), 3);    	    	        	
    }
    
    /**
	 * Checks to see if the days of week dialog needs to be displayed
	 * 
	 * @return true if no day of the week is selected
	 */
	private boolean displayWeeklyDialog() {
		boolean reply = true;
				
		// Stops at the first set flag; an all-false array, for example after the user cleared
		// every day, yields true.
		for (boolean item : daysOfWeek) {
			if (item) {
				reply = false;
				break;				
			}
		}		
 		
		return reply;
	}
	
	/**
	 * Checks to see if the days of month dialog needs to be displayed
	 * 
	 * @return true if no day of the month is selected
	 */
	private boolean displayMonthlyDialog() {
		boolean reply = true;		
				
		// Same test over the 31 month flags.
		for (Boolean item : daysOfMonth) {
			if (item) {
				reply = false;
				break;				
			}
		}
		
		return reply;
	}
    
    /**
     * Displays a dialog which allows selecting the days of the week
     */
    private void showWeeklyDialog() {    	    	
    	// The dialog edits a copy, so Cancel leaves daysOfWeek untouched and OK swaps the copy in.
    	tempDaysOfWeek = daysOfWeek.clone();    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);    	    
    	builder.setTitle(R.string.schedule_days_of_week_prompt);
    	// The checked state shown comes from tempDaysOfWeek; its length must match the
    	// days_of_week resource.
    	builder.setMultiChoiceItems(R.array.days_of_week,tempDaysOfWeek,dayOfWeekChange);
    	builder.setPositiveButton(android.R.string.ok, dayOfWeekDismiss);
    	builder.setNegativeButton(android.R.string.cancel, dayOfWeekDismiss);
    	// Not cancelable, so only OK or Cancel can close it and dayOfWeekDismiss always runs.
    	builder.setCancelable(false);    	
        AlertDialog weekDialog = builder.create();
        weekDialog.show();
    }
    
    /**
     * Displays a dialog which allows selecting the days of the month
     */
    private void showMonthlyDialog() {
    	LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	View v = li.inflate(R.layout.schedule_month_grid, null);    	
    	GridView grid = (GridView) v.findViewById(R.id.month_grid);    	
    	// Unlike the week dialog, grid taps change daysOfMonth directly; this copy is the snapshot
    	// that Cancel restores.
    	tempDaysOfMonth = daysOfMonth.clone();    	
    	grid.setAdapter(monthAdapter);
    	grid.setOnItemClickListener(new DayOfMonthSelected());
    	
    	AlertDialog.Builder monthBuilder = new AlertDialog.Builder(context);
    	monthBuilder.setTitle(R.string.schedule_days_of_month_prompt);
		monthBuilder.setView(v);
		monthBuilder.setPositiveButton(android.R.string.ok, monthSelectDismiss);
		monthBuilder.setNegativeButton(android.R.string.cancel, monthSelectDismiss);
		// Not cancelable, so monthSelectDismiss always decides whether the in-place edits stay.
		monthBuilder.setCancelable(false);
		AlertDialog monthDialog = monthBuilder.create();
		monthDialog.show();
    }
    
    /**
     * Boxes each flag in order, since the month adapter needs a list of objects.
     */
    private ArrayList<Boolean> toArrayList(boolean[] array) {
    	ArrayList<Boolean> arrayList = new ArrayList<Boolean>();    	    	
    	for (int i=0;i<array.length;i++) arrayList.add(array[i]);    	    	
    	return arrayList;
    }
    
    /**
     * Handles the selection of the days of the month
     * 
     */
    private final class DayOfMonthSelected implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Toggles the tapped day in place and resets the adapter, which redraws cells from
			// daysOfMonth; grid position maps one to one onto the 31 flags.
			daysOfMonth[position] = !daysOfMonth[position];
        	monthAdapter.updateData(toArrayList(daysOfMonth));
		}    	
    }
    
	/**
	 * Called when an entry is selected; enables only that entry
	 * and updates the schedule
	 * 
	 * @param position The position of the selected entry
	 */
	private void selectItem(int position) {

		// Exactly the chosen entry ends up enabled; callers pass 0 to 3, so the time row at index
		// 4 is disabled on every call.
		for (int i=0;i<scheduleType.size();i++) {
			if (i == position) scheduleType.get(i).setEnabled( true );			
			else scheduleType.get(i).setEnabled( false );
		}
		
		// Applying here means each selection reconfigures the engine at once.
		updateSchedule();
		
	}
	
	private void updateSchedule() {
		// On failure it falls back to NEVER; that path re-enters updateSchedule, where
		// setNeverBackup returns true, so the recursion stops after one level.
		if (this.updateEngineSchedule()) {
			this.scheduleAdapter.updateData();
		} else {
			this.setScheduleToNever();
		}
		// Runs on both branches so the next-run label follows the engine state.
		refreshNextBackupTime();
	}
	
	private void refreshTime() {
		
		Frequency freq;
		int local_hour;
		String ampm;
		
		// Index 4 is the time row added last by initialiseScheduleTypeList.
		freq = scheduleType.get(4);
		freq.setTitle(this.getResources().getString(R.string.schedule_time_title));		
		
		// Converts 24-hour to 12-hour: 0 becomes 12 am, 12 becomes 12 pm, 13 becomes 1 pm; with
		// minute 5, hour 13 gives "1:05 pm".
		local_hour = hour;
		ampm = " am";
		if (local_hour >= 12) {
			local_hour-=12;
			ampm = " pm";
		}
		if (local_hour==0) local_hour=12;
		freq.setSubtitle( local_hour + ":" + timePadding(minute) + ampm );		
	}
	
	/**
	 * Applies the enabled schedule type to the schedule engine
	 * 
	 * @return true if the schedule was applied
	 */
	private boolean updateEngineSchedule() {
		
		try {
			// The first enabled entry decides; with none enabled nothing is applied and false is
			// returned, which makes updateSchedule select NEVER.
			for (Frequency item : scheduleType) {
				if (item.isEnabled()) {
					switch (item.getType()) {
					case NEVER:
						return this.setNeverBackup();														
					case DAILY:
						return this.setDailyBackup();															
					case WEEKLY:
						return this.setWeeklyBackup();															
					case MONTHLY:
						return this.setMonthlyBackup();														
					}				
				}
			}			
		} catch (IOException e) {
            // Reports the save failure to the user; the method then returns false.
            new DisplayExpectedError(context, R.string.backup_schedule_save_error);
		} catch (IllegalStateException e) {
			// Only logged; the schedule is treated as not applied.
			logger.log(Level.WARNING,"Guice container not loaded when needed",e);
		}
		
		return false;
	}
	
	private static String timePadding(int value) {
		// Pads to two digits: 7 gives "07", 42 stays "42".
		return (value>=10) ? String.valueOf(value) : "0" + String.valueOf(value); 		
	}
	
	/**
	 * Redraws the list of selected days of the month
	 */
	private void refreshDaysOfMonth() {
		
		String temp = "";
		
		// Flag i picks label i from days_of_month; with labels A and C selected the text is "A, C,
		// " and the last two characters are cut to give "A, C". No selection leaves an empty
		// subtitle.
		for (int i=0;i<daysOfMonth.length;i++) {
			if ( daysOfMonth[i] ) {
				temp += this.getResources().getStringArray(R.array.days_of_month)[i] + ", ";
			}			
		}
		
		if (temp.length() > 0) temp = temp.substring(0,temp.length()-2);
 		
		Frequency freq = scheduleType.get(3);
		freq.setSubtitle( temp );		
		
		// Reapplies the schedule so the engine matches the days just shown.
		updateSchedule();				
	}
	
	/**
	 * Redraws the list of selected days of the week
	 */
	private void refreshDaysofWeek() {
		
		String temp = "";
		// Labels are loaded once here, while refreshDaysOfMonth reads the resource for each
		// selected day.
		String days[] = this.getResources().getStringArray(R.array.days_of_week);
		
		for (int i=0;i<daysOfWeek.length;i++) {
			if ( daysOfWeek[i] ) {
				temp += days[i] + ", ";				
			}
		}
		
		if (temp.length() > 0) temp = temp.substring(0,temp.length()-2);
 		
		// Index 2 is the weekly row; the result is joined and trimmed the same way as the month
		// subtitle.
		Frequency freq = scheduleType.get(2);
		freq.setSubtitle( temp );		
		
		updateSchedule();		
	}
	
	/**
	 * Refreshes the UI with backup schedule details
	 */
	private void refreshNextBackupTime() {
		
		String msg;
		TextView nextTime;
		TextView nextTimeValue;
		
		// With the engine disabled the label shows the fixed never text.
		if (!scheduleManager.isEnabled()) {
			nextTimeValue = (TextView)findViewById(R.id.next_schedule);
			nextTimeValue.setText(R.string.schedule_next_time_never);
		} else {
			// The value from current() is formatted as epoch milliseconds, since DateFormat.format
			// accepts a Number and uses its long value.
			long nextBackup = scheduleManager.current();
			logger.finest("Next backup is due at " + nextBackup);
			
			// "EEEE" gives the full weekday name, "d MMMM" the day and full month name, "h:mm a" a
			// 12-hour time.
			SimpleDateFormat dayNumber = new SimpleDateFormat("EEEE",Locale.getDefault());
			SimpleDateFormat dayFormat = new SimpleDateFormat("d MMMM",Locale.getDefault());
			SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
			
			logger.finest("Locale is " + Locale.getDefault());
			logger.finest("Localised is " + dayFormat.toLocalizedPattern());
			
			msg = this.getString(R.string.schedule_next_time);
			// %dayname must be replaced before %day, because %day is a prefix of it and would
			// otherwise consume the start of %dayname.
			msg = msg.replace("%dayname", dayNumber.format(nextBackup));
			msg = msg.replace("%day", dayFormat.format(nextBackup));
			msg = msg.replace("%time", timeFormat.format(nextBackup));
			
			nextTime = (TextView)findViewById(R.id.next_schedule);			
			nextTime.setText(msg);
			
			logger.finest(msg);
		}	
		
	}
	
	/**
	 * Initialises the list of BackupFrequency entries.
	 * This is both for display and to preselect the radio
	 * button default selection.
	 */
    private void initialiseScheduleTypeList() {    	            
    	Frequency freq;
    	
		// Entries are added in position order 0 to 4 so that getType, list position and the
		// constants all agree; other methods index this list by 2, 3 and 4.
		freq = new Frequency();
		// NEVER starts enabled so one type is selected before any stored schedule is read.
		freq.setEnabled( true );
		freq.setTitle( this.getResources().getString(R.string.schedule_never_title) );				
		freq.setType(NEVER);
		scheduleType.add(freq);		
    	    	
		freq = new Frequency();
		freq.setEnabled( false );
		freq.setTitle( this.getResources().getString(R.string.schedule_daily_title) );				
		freq.setType(DAILY);		
		scheduleType.add(freq);
    	    	
		freq = new Frequency();
		freq.setEnabled( false );
		freq.setTitle( this.getResources().getString(R.string.schedule_weekly_title) );				
		freq.setType(WEEKLY);		
		scheduleType.add(freq);

		freq = new Frequency();
		freq.setEnabled( false );
		freq.setTitle( this.getResources().getString(R.string.schedule_monthly_title) );				
		freq.setType(MONTHLY);		
		scheduleType.add(freq);
		
		freq = new Frequency();
		freq.setEnabled( false );
		freq.setTitle( this.getResources().getString(R.string.schedule_time_title) );
		// Matches the initial hour and minute of 0; refreshTime overwrites it.
		freq.setSubtitle( "12:00 am" );
		freq.setType(4);
		scheduleType.add(freq);
    }
    
    /**
     * An event that is fired whenever the backup screen's index has
     * completed loading
     * 
     * @return listener for index complete events
     */
    private IIndexComplete indexCompleteEvent() {    	    	
		// Handed to the category helper in onResume, so the UI is refreshed only once the index
		// has loaded.
		return new IIndexComplete() {
			public void indexComplete(Index index) {
				refreshUI();
			}
		};
    }    
    
    /**
     * Redraws the entire UI based on both user prefs
     * and the currently set engine schedule
     */
    private void refreshUI() {
    	// Settings load before the engine schedule so the visitor's hour, minute and day values
    	// override stored preferences; the later refresh steps reapply the schedule through
    	// updateSchedule.
    	loadSettings();
    	loadSchedule();    
    	refreshDaysofWeek();
    	refreshDaysOfMonth();
    	refreshTime();
    	refreshNextBackupTime();
    }
    
    private void loadSchedule() {
    	// The visitor dispatches on the concrete schedule type and copies its fields into this
    	// activity; with no current schedule the existing selection and settings stay.
    	ScheduleReader scheduleReader = new ScheduleReader();
    	ISchedule schedule = scheduleManager.getCurrentSchedule();
    	if (schedule!=null) {
    		schedule.accept(scheduleReader);
    	}
    }
    
    private void saveSettings() {
    	SharedPreferences settings = context.getSharedPreferences("belvirix.backup",  Context.MODE_PRIVATE);
      	SharedPreferences.Editor editor = settings.edit();
      	// Flags are stored as comma-separated 1/0 text, for example {true,false,true} as "1,0,1".
      	editor.putString("scheduled-daysOfWeek", toString(daysOfWeek));
      	editor.putString("scheduled-daysOfMonth", toString(daysOfMonth));
      	editor.putInt("scheduled-hour", hour);
      	editor.putInt("scheduled-minute", minute);
      	editor.commit();
    }
    
    private void loadSettings() {
    	SharedPreferences prefs = context.getSharedPreferences("belvirix.backup",  Context.MODE_PRIVATE);    	
    	String temp = prefs.getString("scheduled-daysOfWeek", "");
    	// Missing or empty text leaves the current arrays, so the field defaults survive a first
    	// run.
    	if (!temp.equals("")) daysOfWeek = toBooleanArray(temp);    	
    	temp = prefs.getString("scheduled-daysOfMonth", "");
    	if (!temp.equals("")) daysOfMonth = toBooleanArray(temp);    	
    	// Without a stored hour the time becomes 12:00, shown as 12 pm, unlike the field default
    	// of 0.
    	hour = prefs.getInt("scheduled-hour", 12);
    	minute = prefs.getInt("scheduled-minute", 0);    	
    }
    
    private boolean[] toBooleanArray(String text) {    	
    	// Array length follows the stored text, so "0,1,0" gives three flags; only an exact "1"
    	// counts as true.
    	String temp[] = text.split(",");
    	boolean reply[] = new boolean[ temp.length ];
    	for (int i=0;i<temp.length;i++) {
    		if (temp[i].equals("1")) reply[i] = true;    		
    		else reply[i] = false;    		
    	}    	
    	return reply;
    }
    
    private String toString(boolean[] array) {    	
    	String reply = "";    	    	
    	for (boolean item : array) {     		    		
    		if (item) reply += "1,";    		
    		else reply += "0,";
    	}    	
    	// Drops the trailing comma; the array must be non-empty, or substring gets an end index of
    	// -1.
    	return reply.substring(0, reply.length()-1);
    }    
    
    @Override
	protected void onPause() {
		super.onPause();
		// Written on every pause so the chosen days and time outlast the activity; loadSettings
		// reads them back in refreshUI.
		saveSettings();
	}
    
    /**
     * Invoked when this activity starts up and on resume.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    		    	  	
    	// The title is set on the parent activity, so this activity expects to run inside one.
    	this.getParent().setTitle(R.string.schedule_schedule_instructions);
    	if (!operationContext.isIndexAvailable()) {    		
	      	//The index is not available yet, so load it in the background
	      	//and refresh the UI once it completes.
	      	try {
	      		categoryHelper.getCategories(operationContext, indexCompleteEvent());
	      	} catch (Exception e) {
	      		logger.log(Level.SEVERE,"Error loading schedule index onResume",e);
	      		new DisplayUnexpectedError(this);
	      	}	      	
    	} else {
    		// With the index already loaded the UI refreshes at once.
    		refreshUI();
    	}	        	
    }
    
    /**
     * Changes the existing options menu with the backup specific options
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
    	menu.clear();    	
    	try {
    		// Positions above 1 (weekly, monthly, time) get the edit menu; ListView reports no
    		// selection as -1, which gets the plain menu.
    		if (list.getSelectedItemPosition() > 1) return menuBuilder.setUpScheduleEditMenu(this.getResources(), menu);
    		else return menuBuilder.setUpScheduleMenu(this.getResources(), menu);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE,"Error during menu creation",e);
    		new DisplayUnexpectedError(this);
    	}    	
    	return false;
    }
        
    /**
     * Called when a menu item is selected and performs the requested action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 8 finishes the activity, item 9 reopens the editor for the selected row, and any
        // other id goes to menuBuilder.
        switch (item.getItemId()) {
	        case 8:
        		this.finish();
        		break;
	        case 9:
        		// Only rows with an editor react; NEVER, DAILY or no selection do nothing.
        		switch (list.getSelectedItemPosition()) {  
        			case WEEKLY: showWeeklyDialog(); break;
        			case MONTHLY: showMonthlyDialog(); break;
        			case 4: showTimeDialog(); break;
        		}
	        	break;
	        default:
	        	try {
	        		menuBuilder.menuItemSelected(this, item);
	        	} catch (Exception e) {
	        		logger.log(Level.SEVERE,"Error during menu creation",e);
	        		new DisplayUnexpectedError(this);
	        	}
	    		
        }
        
        // Always reports the item as handled, even when menuBuilder threw.
        return true;
						
    }
        
    /**
     * This dialogs alert dialog message and click handler 
     */
    // DAYS OF THE WEEK DIALOG
    private DialogInterface.OnMultiChoiceClickListener dayOfWeekChange =
    	new DialogInterface.OnMultiChoiceClickListener() {    	
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	            // Only the copy changes while the dialog is open.
	            tempDaysOfWeek[which] = isChecked;				
			}
    	};
    private DialogInterface.OnClickListener dayOfWeekDismiss =
    	new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			switch (item) {
    			// Cancel needs no action because the edits were made on a copy.
    			case DialogInterface.BUTTON1: // Positive
    				// Save the temp vars to the actual vars
    				daysOfWeek = tempDaysOfWeek;
    				// refreshDaysofWeek already reapplies the schedule; updateSchedule then
    				// applies it once more.
    				refreshDaysofWeek();
    				updateSchedule();
    				break;
    			case DialogInterface.BUTTON2: // Negative        
            	}
    		}
    	};
    	
    
    // MONTH SELECTION DIALOG
    private DialogInterface.OnClickListener monthSelectDismiss =
    	new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			switch (item) {
    				case DialogInterface.BUTTON1: // Positive        				
        				// OK keeps the in-place grid edits; only the subtitle and the engine need
        				// updating.
        				refreshDaysOfMonth();
        				updateSchedule();
        				break;
        			case DialogInterface.BUTTON2: // Negative
        				// Cancel restores the snapshot taken when the dialog opened and redraws
        				// the grid, undoing every toggle.
        				daysOfMonth = tempDaysOfMonth.clone();
        				monthAdapter.updateData(toArrayList(daysOfMonth));
        				break;
            	}
    		}
    	};
 	    	
    // TIME DIALOG
   private TimePickerDialog.OnTimeSetListener timeSetListener =
    	new TimePickerDialog.OnTimeSetListener() {    	
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {				
		        // Values arrive in 24-hour form whatever the dialog's display mode.
		        hour = hourOfDay;
		        minute = minuteOfHour;
		        refreshTime();				
				// Rebuilds the engine schedule with the new time; with NEVER selected it just
				// disables again.
				updateSchedule();
			}
    	};
    
/**
 * This adapter is used to show the title and description of the available
 * scheduling interval options in the list view dealing with scheduling
 * 
 *
 */
private class ScheduleAdapter extends ArrayAdapter<Frequency> {
	
		public ScheduleAdapter(Context context, int textViewResourceId, ArrayList<Frequency> items) {
			super(context, textViewResourceId, items);
    	}
    	
		public void updateData()
		{
			//Use toclone to avoid concurrent modification exceptions.
			ArrayList<Frequency> data=(ArrayList<Frequency>)scheduleType.clone();
			// The adapter's backing list is scheduleType itself, so clear() empties scheduleType;
			// the clone holds the same Frequency objects to add back in order.
			clear();
			for(Frequency thisItem : data)
			{
				add(thisItem);
			}
			notifyDataSetChanged();
		}
    	
    	/**
    	 * Returns the view for a particular row of data in a ListView
    	 */
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View v = convertView;
    		
    		// A fresh row is inflated on every call and convertView is not reused, because the
    		// three row layouts differ by position.
    		LayoutInflater vi = (LayoutInflater)ScheduleTime.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		
    		switch (position) {
				case 0:
				case 1: v = vi.inflate(R.layout.schedule_list_row_radio_single, null); break;
				case 2:
				case 3: v = vi.inflate(R.layout.schedule_list_row_radio_double, null); break;
				case 4: v = vi.inflate(R.layout.schedule_list_row_radio_none, null); break;
    		}
    		
    		CheckedTextView ctv = (CheckedTextView)v.findViewById(R.id.item_selected);    	
        	Frequency freq = getItem(position);
        	TextView title;
    		TextView subtitle;
        	
        	// Rows 0 and 1 show only a checked title, 2 and 3 add the day subtitle, and row 4
        	// shows the time without a check mark.
        	switch (position) {
				case 0: // NEVER		
				case 1: // DAILY    	
		    		ctv.setChecked( freq.isEnabled() );
		    		ctv.setText( freq.getTitle() );
		    		break;		    	    
				case 2: // WEEKLY    	
				case 3: // MONTHLY		    		    	
					ctv.setChecked( freq.isEnabled() );
					title = (TextView)v.findViewById(R.id.schedule_title);
		    		subtitle = (TextView)v.findViewById(R.id.schedule_subtitle);		    	
					title.setText( freq.getTitle() );
					subtitle.setText( freq.getSubtitle() );
		    		break;
				case  4: // TIME
		    		title = (TextView)v.findViewById(R.id.schedule_title);
		    		subtitle = (TextView)v.findViewById(R.id.schedule_subtitle);		    	
					title.setText( freq.getTitle() );
					subtitle.setText( freq.getSubtitle() );
		    		break;
        	}
        	
        	return v;
    	}    	
    }   

/**
 * This adapter is used to show the days of the month as a grid so that the user
 * can select which days they want the backup to run.
 */
private class MonthAdapter extends ArrayAdapter<Boolean> {

    /**
     * Constructor
     * 
     * @param context The current context
     * @param textViewResourceId The resource ID for a layout file containing a TextView to use when instantiating views.
     * @param items The objects to represent in the grid.
     */
    public MonthAdapter(Context context, int textViewResourceId,ArrayList<Boolean> items) {
        super(context, textViewResourceId, items);        
    }        
    
    /**
     * This adapter's list is the fresh one built by toArrayList, so clearing it leaves daysOfMonth
     * unchanged.
     */
    public void updateData(ArrayList<Boolean> newData) {
		clear();		
    	for(Boolean item : newData) {
			add(item);
    	}		
		notifyDataSetChanged();
    }    
    
    /**
     * Returns the view for a particular cell of data in the grid
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        	
    	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);        	
		View v = vi.inflate(R.layout.schedule_month_grid_item, null);    		
		TextView item = (TextView)v.findViewById(R.id.grid_item);
		// The cell label comes from days_of_month, while its look is decided by daysOfMonth rather
		// than the adapter's item.
		item.setText( getResources().getStringArray(R.array.days_of_month)[position] );        	
		// Selected days are light grey with black text, the others a solid colour with white text.
		if (daysOfMonth[position]) {
			item.setBackgroundColor(Color.LTGRAY);
			item.setTextColor(Color.BLACK);
		}
		else {
			item.setBackgroundColor(0xff330099);
			item.setTextColor(Color.WHITE);
		}
		
		return v;
    }
}


// visitor

	private final class ScheduleReader implements IScheduleVisitor {

		/**
		 * Each visit copies the engine's values into the activity, then selectItem reapplies that
		 * schedule and refreshes the list.
		 */
		public void visit(NeverSchedule schedule) {
			ScheduleTime.this.selectItem( NEVER );    		
    	}
    	
		public void visit(DailySchedule schedule) {
    		ScheduleTime.this.hour = schedule.getHour();
    		ScheduleTime.this.minute = schedule.getMinute();
			ScheduleTime.this.selectItem( DAILY );    		
    	}
    	
		public void visit(WeeklySchedule schedule) {
    		ScheduleTime.this.hour = schedule.getHour();
    		ScheduleTime.this.minute = schedule.getMinute();
    		// Expands the stored weekday bits to the seven-flag array the week dialog uses.
    		ScheduleTime.this.daysOfWeek = BitSetUtils.convertToArray(schedule.getDaysOfWeek(),7);
			ScheduleTime.this.selectItem( WEEKLY );
    	}
    	
		public void visit(MonthlySchedule schedule) {
    		ScheduleTime.this.hour = schedule.getHour();
    		ScheduleTime.this.minute = schedule.getMinute();
    		// Expands to 31 flags, matching the month grid.
    		ScheduleTime.this.daysOfMonth = BitSetUtils.convertToArray(schedule.getDaysOfMonth(),31);    		
			ScheduleTime.this.selectItem( MONTHLY );    		
    	}
    	
    }   			
}
