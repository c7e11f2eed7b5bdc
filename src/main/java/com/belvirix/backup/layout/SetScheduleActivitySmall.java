/*
 * Lets the user choose how often backups run (never, daily, weekly or monthly) and at what time,
 * using a seven-row list backed by `scheduleType`. Row taps, the time picker and the day dialogs
 * write into `hour`, `minute`, `daysOfWeek`, `daysOfMonth` and the rows' enabled flags.
 * `updateSchedule` then pushes the enabled row's settings to `scheduleManager`, and falls back to
 * Never when that fails. `onCreate` must build the list and adapters before `onResume` loads the
 * stored schedule through a visitor and refreshes the subtitles. The last row's Continue commits
 * the schedule, while Cancel or Back marks the exit so that `onPause` cancels the current
 * operation setting.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.schedule.Frequency;
import com.belvirix.backup.scheduling.DailySchedule;
import com.belvirix.backup.scheduling.ISchedule;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.backup.scheduling.IScheduleVisitor;
import com.belvirix.backup.scheduling.MonthlySchedule;
import com.belvirix.backup.scheduling.NeverSchedule;
import com.belvirix.backup.scheduling.TwoWeeklySchedule;
import com.belvirix.backup.scheduling.WeeklySchedule;
import com.belvirix.diagnostic.BitSetUtils;
import com.belvirix.diagnostics.DisplayExpectedError;
import com.belvirix.operationcontext.IOperationContext;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SetScheduleActivitySmall extends SpriteActivity {

	private static Logger logger = Logger.getLogger(SetScheduleActivitySmall.class.getName());

	/**
	 * Static, so it is shared by every instance. It is set from a string resource in `onCreate`
	 * and passed as the schedule name to each `setDaily`/`setWeekly`/`setMonthly` call.
	 */
	private static String BASE_SCHEDULE_NAME = "";
	
	/**
	 * Ids handed to `showDialog` and matched in `onCreateDialog`/`onPrepareDialog`.
	 */
	private final static int DIALOG_LOADING_SCHEDULE_SETTINGS = 1;
	private final static int DIALOG_TIME_PICKER = 2;

	// Schedule types
	private final static int NEVER = 1;
	private final static int DAILY = 2;
	private final static int WEEKLY = 3;
	private final static int MONTHLY = 4;

	/**
	 * Seven rows: 0 is the header, 1 to 4 are Never, Daily, Weekly and Monthly, 5 is the time row
	 * and 6 is the continue/cancel row. The positions 1 to 4 equal the NEVER to MONTHLY constants,
	 * but each row's type code is one less (0 to 3), and `updateEngineSchedule` switches on that
	 * type code.
	 */
	private ArrayList<Frequency> scheduleType = null;

	private ListView list;

	@Inject
	private IScheduleManager scheduleManager;
	
	@Inject
	private IOperationContext operationContext;

	@Inject
	private IOperationAuditManager operationAuditManager;
	
	/**
	 * Seven flags indexed like `R.array.days_of_week`; the default marks indices 1, 3 and 5. They
	 * are turned into a bit set for `setWeekly` and replaced by `ScheduleReader` when a weekly
	 * schedule is loaded.
	 */
	private boolean[] daysOfWeek = { false, true, false, true, false, true, false };
	/**
	 * 31 flags indexed like `R.array.days_of_month`; only index 0 is set by default.
	 * `MonthAdapter` colours its cells from this array directly, not from its own items.
	 */
	private boolean[] daysOfMonth = { true, false, false, false, false, false, false, false, false, false, false, false,
			false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
			false, false, false, false };

	/**
	 * These start as the same arrays as the real ones and are replaced by clones whenever a dialog
	 * opens. The weekly dialog edits its copy until OK, while the monthly copy is the snapshot
	 * restored when a selection is rejected or cancelled.
	 */
	private boolean[] tempDaysOfWeek = daysOfWeek;
	private boolean[] tempDaysOfMonth = daysOfMonth;

	private ScheduleAdapter scheduleAdapter;
	private MonthAdapter monthAdapter;
	
	/**
	 * Hour (0 to 23) and minute, shared by the three `set*Backup` calls, the time row and the time
	 * picker.
	 */
	private int hour = 0;
	private int minute = 0;

	/**
	 * Applied by `loadSchedule`, it copies the stored schedule's time and days into the fields,
	 * then calls `selectItem`, which itself calls `updateSchedule`, so loading also writes the
	 * schedule back to the manager. A two-weekly schedule leaves the fields and the selection
	 * unchanged.
	 */
	private final class ScheduleReader implements IScheduleVisitor {

		public void visit(NeverSchedule schedule) {
			selectItem(NEVER);
		}

		public void visit(DailySchedule schedule) {
			hour = schedule.getHour();
			minute = schedule.getMinute();
			selectItem(DAILY);
		}

		public void visit(WeeklySchedule schedule) {
			hour = schedule.getHour();
			minute = schedule.getMinute();
			// The lengths 7 and 31 keep the arrays at the sizes the dialogs, adapters and refresh
			// methods index into.
			daysOfWeek = BitSetUtils.convertToArray(schedule.getDaysOfWeek(), 7);
			selectItem(WEEKLY);
		}

		public void visit(MonthlySchedule schedule) {
			hour = schedule.getHour();
			minute = schedule.getMinute();
			daysOfMonth = BitSetUtils.convertToArray(schedule.getDaysOfMonth(), 31);
			selectItem(MONTHLY);
		}

		public void visit(TwoWeeklySchedule schedule) {
		}
		
	}

	/**
	 * Set by the Cancel button and the Back key, cleared in `onResume`, and read in `onPause`.
	 */
	private boolean isCancelling = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When `guiceNotLoaded` is true nothing is built here, and `onResume` skips its refresh
		// too.
		if (!guiceNotLoaded) {
			setContentView(R.layout.schedule_config);

			// Must be read before any `set*Backup` call, since those pass the name on.
			BASE_SCHEDULE_NAME = getString(R.string.schedule_default_file_name);
			
			// Any failure is logged and reported, but the list is still built afterwards.
			try {
				// Ensure a backup operation is initialised
				if (!operationContext.isInitialised()) {
					initialiseScheduledBackup();
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "initialiseScheduledBackup() exception:", e);
				new DisplayExpectedError(SetScheduleActivitySmall.this, R.string.backup_schedule_save_error);
			}

			// `ScheduleAdapter` is given this same list object as its backing data, so the list
			// must exist first.
			initialiseScheduleTypeList();

			scheduleAdapter = new ScheduleAdapter(this, R.layout.schedule_list_row_radio_double, scheduleType);
			// The boxed copy mainly gives the grid its 31 cells, because `getView` reads
			// `daysOfMonth` for the colours.
			monthAdapter = new MonthAdapter(this, R.layout.schedule_month_grid_item, toArrayList(daysOfMonth));
			
			list = (ListView) findViewById(R.id.schedule_list);
			list.setAdapter(scheduleAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// `selectItem` already saves, so positions 1 to 4 save again in the switch
					// below. For example, tapping Weekly (3) selects and saves, opens the dialog,
					// and saves once more; its OK button then saves with the chosen days. Position
					// 0 (header) and 6 (buttons) do nothing here.
					if (position > 0 && position < 5) {
						selectItem(position);
					}

					switch (position) {
					case 1: // never
						updateSchedule();
						break;
					case 2: // daily
						updateSchedule();
						break;
					case 3: // weekly
						// The dialog shows and returns at once, so the following save uses the
						// current `daysOfWeek`, before the user answers.
						showWeeklyDialog();
						updateSchedule();
						break;
					case 4: // monthly
						updateSchedule();
						showMonthlyDialog();
						break;
					case 5: // time
						showDialog(DIALOG_TIME_PICKER);
						break;
					}

				}

			});
		}
	}

	private void initialiseScheduledBackup() throws OperationLocationException {
		operationContext.initialiseBackup(ImageFileInfo.createNew("Automatic", true));
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity keeps each managed dialog after its first creation, so the time picker
		// keeps the hour and minute it was built with. `onPrepareDialog` runs on every showing.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING_SCHEDULE_SETTINGS:
			dialog = ProgressDialog.show(this, "", "Loading schedule settings", true);
			break;
		case DIALOG_TIME_PICKER:
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute, is24HourView());
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		// Saves the picker state to a bundle, writes the current device setting under "is24hour",
		// and restores the bundle, so a 12/24-hour change made after the first creation still
		// reaches the picker.
		case DIALOG_TIME_PICKER:
			// re-apply the device's 24 hour setting to the picker state
			TimePickerDialog time = (TimePickerDialog) dialog;
			timeState = time.onSaveInstanceState();

			if (timeState != null) {
				logger.info("Do something");
				timeState.putBoolean("is24hour", is24HourView());
				time.onRestoreInstanceState(timeState);
			}
			break;
		}
	}

	Bundle timeState = null;

	/**
	 * Stores the picked time, refreshes the time row's subtitle, then saves, because `refreshTime`
	 * itself does not save.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
			hour = hourOfDay;
			minute = minuteOfHour;

			refreshTime();
			updateSchedule();
		}
	};


	/**
	 * The `set*Backup` methods return true when they finish; a failure reaches
	 * `updateEngineSchedule` only as an exception. Each one reads the location type from
	 * `operationContext`.
	 */
	private boolean setNeverBackup() {
		scheduleManager.disable(this);
		return true;
	}

	private boolean setDailyBackup() throws IOException, IllegalStateException {
		scheduleManager.setDaily(this, operationContext.getCurrentLocation().getType(), BASE_SCHEDULE_NAME, hour,
				minute);
		return true;
	}

	private boolean setWeeklyBackup() throws IOException, IllegalStateException {
		scheduleManager.setWeekly(this, operationContext.getCurrentLocation().getType(), BASE_SCHEDULE_NAME, hour,
				minute, BitSetUtils.convertFromArray(daysOfWeek));

		return true;
	}

	private boolean setMonthlyBackup() throws IOException, IllegalStateException {
		scheduleManager.setMonthly(this, operationContext.getCurrentLocation().getType(), BASE_SCHEDULE_NAME, hour, minute,
				BitSetUtils.convertFromArray(daysOfMonth));

		return true;
	}

	/**
	 * `selectItem` saves again, and the Never path ends there because `setNeverBackup` returns
	 * true.
	 */
	private void setScheduleToNever() {
		selectItem(NEVER);
	}

	private void showWeeklyDialog() {
		// The clone means ticking boxes changes only the copy, so Cancel leaves `daysOfWeek` as it
		// was. The dialog is not cancelable, so only the two buttons close it.
		tempDaysOfWeek = daysOfWeek.clone();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.schedule_days_of_week_prompt);

		builder.setMultiChoiceItems(R.array.days_of_week, tempDaysOfWeek, dayOfWeekChange);

		builder.setPositiveButton(getString(R.string.general_ok), dayOfWeekDismiss);
		builder.setNegativeButton(getString(R.string.schedule_cancel), dayOfWeekDismiss);
		builder.setCancelable(false);

		AlertDialog weekDialog = builder.create();
		weekDialog.show();
	}

	
	private DialogInterface.OnMultiChoiceClickListener dayOfWeekChange = new DialogInterface.OnMultiChoiceClickListener() {

		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			tempDaysOfWeek[which] = isChecked;
		}

	};

	private DialogInterface.OnClickListener dayOfWeekDismiss = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// OK with at least one day adopts the copy by reference (the next dialog clones
			// again), refreshes the subtitle, which saves, then saves again. OK with no days shows
			// a toast and keeps the old days. The negative button matches no case.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				if (isArrayResultValid(tempDaysOfWeek)) {
					daysOfWeek = tempDaysOfWeek;
					refreshDaysofWeek();
					updateSchedule();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.schedule_error_no_days_selected),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

	};

	/**
	 * Unlike the weekly dialog, the grid toggles `daysOfMonth` itself, and `tempDaysOfMonth` is
	 * the snapshot to restore. The same `monthAdapter` is reused by every dialog.
	 */
	private void showMonthlyDialog() {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = factory.inflate(R.layout.schedule_month_grid, null);
	
		GridView grid = (GridView) v.findViewById(R.id.month_grid);

		tempDaysOfMonth = daysOfMonth.clone();
		
		grid.setAdapter(monthAdapter);
		
		grid.setOnItemClickListener(new DayOfMonthSelected());

		AlertDialog.Builder monthBuilder = new AlertDialog.Builder(this);
		monthBuilder.setTitle(R.string.schedule_days_of_month_prompt);
		monthBuilder.setView(v);

		monthBuilder.setPositiveButton(getString(R.string.general_ok), monthSelectDismiss);
		monthBuilder.setNegativeButton(getString(R.string.schedule_cancel), monthSelectDismiss);
		monthBuilder.setCancelable(false);

		AlertDialog monthDialog = monthBuilder.create();
		monthDialog.show();
	}

	private final class DayOfMonthSelected implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Flips the tapped day and re-feeds the adapter so the grid recolours.
			daysOfMonth[position] = !daysOfMonth[position];

			monthAdapter.updateData(toArrayList(daysOfMonth));
		}

	}
	
	private DialogInterface.OnClickListener monthSelectDismiss = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// OK with at least one day refreshes the subtitle and saves. OK with none shows a
			// toast and then falls into the restore. Restoring clones the snapshot so that later
			// taps do not change it.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				if (isArrayResultValid(daysOfMonth)) {
					refreshDaysOfMonth();
					updateSchedule();
					break;
				}
				Toast.makeText(getBaseContext(), getString(R.string.schedule_error_no_days_selected),
						Toast.LENGTH_LONG).show();
				// no days selected: fall through and restore the previous selection
			case Dialog.BUTTON_NEGATIVE:
				daysOfMonth = tempDaysOfMonth.clone();
				monthAdapter.updateData(toArrayList(daysOfMonth));
				break;
			}
		}

	};
	
	/**
	 * Boxes each flag in order; an empty array gives an empty list.
	 */
	private ArrayList<Boolean> toArrayList(boolean[] array) {
		ArrayList<Boolean> arrayList = new ArrayList<Boolean>();
		for (int i = 0; i<array.length; i++) {
			arrayList.add(array[i]);
		}
		return arrayList;
	}

	
	/**
	 * After this, only the selected row is enabled among rows 1 to 6, so rows 5 and 6 are cleared
	 * too. The new selection is then saved.
	 */
	private void selectItem(int selected) {
		for (int i = 1; i < scheduleType.size(); i++) {	// i = 1 as we don't want to alter title strip (0)
			if (i == selected) {
				scheduleType.get(i).setEnabled(true);
			} else {
				scheduleType.get(i).setEnabled(false);
			}
		}

		updateSchedule();
	}

	/**
	 * On success the adapter is re-fed so the ticks, subtitles and next-backup text redraw. On
	 * failure Never is selected, which saves again.
	 */
	private void updateSchedule() {
		boolean success = updateEngineSchedule();
		if (success) {
			scheduleAdapter.updateData();
		} else {
			setScheduleToNever();
		}
	}

	/**
	 * True when any flag is set, so an empty or all-false array is rejected.
	 */
	private boolean isArrayResultValid(boolean[] array) {
		boolean result = false;

		for (boolean item : array) {
			if (item) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Builds today's date with the chosen hour and minute in the default time zone and formats it.
	 * For example, 14 and 5 give "14:05" on a 24-hour device, or "02:05" plus the locale's PM
	 * marker on a 12-hour one.
	 */
	private void refreshTime() {
		Frequency freq = scheduleType.get(5);
		freq.setTitle(getResources().getString(R.string.schedule_time_title));

		SimpleDateFormat dateFormat = getTimeFormat();

		Date nextTime = new Date();
		nextTime.setHours(hour);
		nextTime.setMinutes(minute);

		freq.setSubtitle(dateFormat.format(nextTime));
	}
	
	/**
	 * An unset value (null) or "12" counts as 12-hour; any other stored value counts as 24-hour.
	 */
	private boolean is24HourView() {
		// Check if device is set to 24 hour or 12 hour 
		String timeFormat = android.provider.Settings.System.getString(getContentResolver(),
				android.provider.Settings.System.TIME_12_24);

		return timeFormat != null && !timeFormat.equals("12");

	}

	/**
	 * Scans the rows in order, and the first enabled row with type 0 to 3 decides the call; rows
	 * with any other type are skipped by `continue`. With no such row, or after an `IOException`
	 * (which is also shown to the user) or an `IllegalStateException` (only logged), the result
	 * stays false.
	 */
	private boolean updateEngineSchedule() {
		boolean success = false;

		try {
			for (Frequency item : scheduleType) {
				if (item.isEnabled()) {
					switch (item.getType()) {
					case 0: // never
						success = setNeverBackup();
						break;
					case 1: // daily
						success = setDailyBackup();
						break;
					case 2: // weekly
						success = setWeeklyBackup();
						break;
					case 3: // monthly
						success = setMonthlyBackup();
						break;
					default:
						continue;
					}

					break;
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Error saving schedule", e);
			new DisplayExpectedError(SetScheduleActivitySmall.this, R.string.backup_schedule_save_error);
		} catch (IllegalStateException e) {
			logger.log(Level.WARNING, "Guice container not loaded when needed", e);
		}

		return success;
	}

	/**
	 * Joins the labels of the set days with ", " and strips the trailing separator. For example,
	 * indices 0 and 14 give "label0, label14", and no set days give an empty subtitle. It then
	 * saves.
	 */
	private void refreshDaysOfMonth() {
		String temp = "";
		for (int i = 0; i < daysOfMonth.length; i++) {
			if (daysOfMonth[i]) {
				temp += getResources().getStringArray(R.array.days_of_month)[i] + ", ";
			}
		}

		if (temp.length() > 0) {
			temp = temp.substring(0, temp.length() - 2);
		}
		Frequency freq = scheduleType.get(MONTHLY);
		freq.setSubtitle(temp);
		updateSchedule();
	}

	private void refreshDaysofWeek() {
		String temp = "";
		String[] days = getResources().getStringArray(R.array.days_of_week);
		for (int i = 0; i < daysOfWeek.length; i++) {
			if (daysOfWeek[i]) {
				temp += days[i] + ", ";
			}
		}

		if (temp.length() > 0) {
			temp = temp.substring(0, temp.length() - 2);
		}

		Frequency freq = scheduleType.get(WEEKLY);
		freq.setSubtitle(temp);
		updateSchedule();
	}

	/**
	 * Called from row 6's `getView`, so the text is rebuilt on every redraw. The millisecond value
	 * is formatted directly, since `DateFormat.format` accepts a `Number`. "%dayname" is replaced
	 * before "%day" because "%day" is its prefix; the other order would break "%dayname".
	 */
	private void refreshNextBackupTime(TextView nextTime) {
		if (!scheduleManager.isEnabled()) {
			nextTime.setText(R.string.schedule_next_time_never);
		} else {
			long nextBackup = scheduleManager.current();

			logger.finest("Next backup is due at " + nextBackup);
			
			SimpleDateFormat dayNumber = new SimpleDateFormat("EEEE", Locale.getDefault());
			SimpleDateFormat dayFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
			SimpleDateFormat timeFormat = getTimeFormat();

			logger.finest("Locale is " + Locale.getDefault());
			logger.finest("Localised is " + dayFormat.toLocalizedPattern());
			
			String msg = getString(R.string.schedule_next_time);
			
			// `Locale.equals` is exact, so only ja_JP and plain ja take this branch; other
			// Japanese variants use the generic placeholders.
			if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE)) {
				msg = JapaneseDateTimeFormatFactory.trimVariable(this, msg);
				msg = msg.replace("%dayname", JapaneseDateTimeFormatFactory.getJapaneseDateTimeFormat(this, nextBackup));
			} else {
				msg = msg.replace("%dayname", dayNumber.format(nextBackup));
				msg = msg.replace("%day", dayFormat.format(nextBackup));
				msg = msg.replace("%time", timeFormat.format(nextBackup));				
			}

			nextTime.setText(msg);

			logger.finest(msg);
		}
	}

	/**
	 * Returns a new formatter on each call, matching the device's current 12/24-hour setting.
	 */
	private SimpleDateFormat getTimeFormat() {
		SimpleDateFormat dateFormat;
		if (is24HourView()) {
			// 24 hr setting (24 hr pattern)
			dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		} else {
			// 12 hr setting (12 hr pattern)
			dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		}

		return dateFormat;
	}

	/**
	 * Picks each row's layout by position, not by type, and inflates a new view on every call
	 * instead of reusing `convertView`.
	 */
	private class ScheduleAdapter extends ArrayAdapter<Frequency> {

		public ScheduleAdapter(Context context, int textViewResourceId, ArrayList<Frequency> items) {
			super(context, textViewResourceId, items);
		}

		public void updateData() {
			// The adapter's backing list is `scheduleType` itself, so `clear()` would empty it;
			// the clone keeps the `Frequency` objects so they can be added back.
			ArrayList<Frequency> data = (ArrayList<Frequency>) scheduleType.clone();
			clear();
			for (Frequency thisItem : data) {
				add(thisItem);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			switch (position) {
			case 0:
				v = vi.inflate(R.layout.list_row_header, null);
				TextView title = (TextView) v.findViewById(R.id.list_selection_title);
				title.setText(R.string.schedule_list_title);
				break;
			case 1:
			case 2:
				v = vi.inflate(R.layout.schedule_list_row_radio_single, null);
				break;
			case 3:
			case 4:
				v = vi.inflate(R.layout.schedule_list_row_radio_double, null);
				break;
			case 5:
				v = vi.inflate(R.layout.schedule_list_row_radio_none, null);
				break;
			case 6:
				v = vi.inflate(R.layout.schedule_list_row_continue_cancel, null);
				Button selectData = (Button) v.findViewById(R.id.schedule_continue);

				selectData.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
				
						// Commits, then records the schedule details and moves on to data
						// selection when a schedule is enabled. Otherwise it returns to
						// `SpriteBackup`, clearing the activities above it.
						scheduleManager.commit(SetScheduleActivitySmall.this);
						
						if (scheduleManager.isEnabled()) {
							operationAuditManager.scheduleDetails(scheduleManager);
							startActivity(new Intent(SetScheduleActivitySmall.this,
							        DataSelectionActivitySmall.class));

						} else {
							startActivity(new Intent(SetScheduleActivitySmall.this, SpriteBackup.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}


					}

				});

				Button cancel = (Button) v.findViewById(R.id.schedule_cancel);

				cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// With `isCancelling` set, the `onPause` that follows `finish()` also
						// cancels the current operation setting.
						isCancelling = true;
						scheduleManager.revert(SetScheduleActivitySmall.this, false);
						finish();
					}

				});
				refreshNextBackupTime((TextView) v.findViewById(R.id.next_schedule));
				break;
			}

			// Looked up for every row, but only used for rows 1 to 4.
			ImageView tick = (ImageView) v.findViewById(R.id.item_selected);

			Frequency freq = getItem(position);

			TextView title;

			TextView subtitle;

			switch (position) {
			case 1:
			case 2:
				if (freq.isEnabled()) {
					tick.setVisibility(View.VISIBLE);
				} else {
					tick.setVisibility(View.INVISIBLE);
				}

				title = (TextView) v.findViewById(R.id.schedule_title);
				title.setText(freq.getTitle());
				break;

			case 3:
			case 4:
				if (freq.isEnabled()) {
					tick.setVisibility(View.VISIBLE);
				} else {
					tick.setVisibility(View.INVISIBLE);
				}

				title = (TextView) v.findViewById(R.id.schedule_title);
				title.setText(freq.getTitle());

				subtitle = (TextView) v.findViewById(R.id.schedule_subtitle);
				subtitle.setText(freq.getSubtitle());
				break;

			case 5:
				title = (TextView) v.findViewById(R.id.schedule_title);
				title.setText(freq.getTitle());

				subtitle = (TextView) v.findViewById(R.id.schedule_subtitle);
				subtitle.setText(freq.getSubtitle());
				break;
			}

			return v;
		}

	}
	
	/**
	 * Labels come from `R.array.days_of_month`, and colours come from `daysOfMonth`: light grey
	 * with black text when set, white text otherwise.
	 */
	private class MonthAdapter extends ArrayAdapter<Boolean> {
		
		public MonthAdapter(Context context, int textViewResourceId, ArrayList<Boolean> items) {
			super(context, textViewResourceId, items);
		}

		public void updateData(ArrayList<Boolean> newData) {
			clear();
			for (Boolean item : newData) {
				add(item);
			}
			notifyDataSetChanged();
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View v;
	        
	        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.schedule_month_grid_item, null);
			
	        TextView item = (TextView) v.findViewById(R.id.grid_item);
	        item.setText(getResources().getStringArray(R.array.days_of_month)[position]);
	        
	        if (daysOfMonth[position]) {
	        	item.setBackgroundColor(Color.LTGRAY);
	        	item.setTextColor(Color.BLACK);
	        } else {
	        	item.setBackgroundColor(0x00330099);
	        	item.setTextColor(Color.WHITE);
	        }
	        
	        return v;
	    }
	    
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isCancelling = true;
		}
		// The result from super decides whether the key is consumed. Back only marks the exit as a
		// cancel, and super still handles the key itself.
		return handled;
	}

	/**
	 * Cancels only when the screen was left through Cancel or Back; leaving through Continue or
	 * another app keeps the setting.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (isCancelling) {
			operationContext.cancelCurrentSetting();
		}
	}

	private void refreshUI() {
		// The schedule is loaded first so that the subtitles are built from the stored values.
		// Both day refreshes save again.
		loadSchedule();
		refreshDaysofWeek();
		refreshDaysOfMonth();
		refreshTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (!guiceNotLoaded) {
			// Resets the flag so that a return to this screen starts out not cancelling.
			isCancelling = false;
			refreshUI();
		}
	}

	private void loadSchedule() {
		ScheduleReader scheduleReader = new ScheduleReader();
		ISchedule schedule = scheduleManager.getCurrentSchedule();
		// With no stored schedule, the current fields and selection stay as they are.
		if (schedule != null) {
			schedule.accept(scheduleReader);
		}

	}

	private void initialiseScheduleTypeList() {
		// Never starts enabled. The header and the last row are bare `Frequency` objects that only
		// fill their positions.
		scheduleType = new ArrayList<Frequency>();
		Frequency freq = new Frequency();
		scheduleType.add(freq);

		freq = new Frequency();
		freq.setEnabled(true);
		freq.setTitle(getResources().getString(R.string.schedule_never_title));
		freq.setType(0);
		scheduleType.add(freq);

		freq = new Frequency();
		freq.setEnabled(false);
		freq.setTitle(getResources().getString(R.string.schedule_daily_title));
		freq.setType(1);
		scheduleType.add(freq);

		freq = new Frequency();
		freq.setEnabled(false);
		freq.setTitle(getResources().getString(R.string.schedule_weekly_title));
		freq.setType(2);
		scheduleType.add(freq);

		freq = new Frequency();
		freq.setEnabled(false);
		freq.setTitle(getResources().getString(R.string.schedule_monthly_title));
		freq.setType(3);
		scheduleType.add(freq);

		freq = new Frequency();
		freq.setEnabled(false);
		freq.setTitle(getResources().getString(R.string.schedule_time_title));
		freq.setSubtitle("");
		freq.setType(4);
		scheduleType.add(freq);

		freq = new Frequency();
		scheduleType.add(freq);	
	}
	
}
