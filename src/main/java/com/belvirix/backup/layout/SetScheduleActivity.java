/*
 * Lets the user pick a backup schedule (never, daily, weekly or monthly, plus a time of day) and
 * pushes every change straight into the injected schedule manager. The manager's state is saved
 * when the screen first opens so that Cancel or Back can revert it. The five list rows are
 * Frequency objects: selectItem enables exactly one, and updateSchedule turns that row plus the
 * hour, minute and day arrays into a manager call, falls back to Never if the call fails, then
 * refreshes the list and the next-backup label. onResume reloads the stored schedule through a
 * visitor, rebuilds the subtitles and reopens a day dialog whose shown-flag was left set in
 * preferences. Continue commits and, for an enabled schedule, moves on to data selection.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.android.configuration.SharedPrefsConfigSource;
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

public class SetScheduleActivity extends SpriteActivity {
    private static Logger logger = Logger.getLogger(SetScheduleActivity.class.getName());

    /**
     * Static, and overwritten in onCreate from a string resource; it is the name passed to every
     * setDaily, setWeekly and setMonthly call.
     */
    private static String BASE_SCHEDULE_NAME = "";

    private static final int REQUEST_DATA_SELECTION = 1;
    private static final String DAY_OF_TWO_WEEK_SHOWN = "dayoftwoweekshown";
    /**
     * Preference keys recording that the weekly or monthly day dialog is open. reDisplayDialog
     * reads them on resume to show the dialog again after the activity was paused or recreated.
     */
    private static final String DAY_OF_WEEK_SHOWN = "dayofweekshown";
    private static final String MONTHLY_SHOWN = "monthlyshown";

    /**
     * Type codes stored in each Frequency and switched on in updateEngineSchedule; the time row
     * uses 4, which matches none of them.
     */
    private static final int DAILY = 1;
    private static final int WEEKLY = 2;
    private static final int MONTHLY = 3;

    private static final int DIALOG_LOADING_SCHEDULE_SETTINGS = 1;

    private static final int NEVER = 0;
    private static final int DIALOG_TIME_PICKER = 2;

    private SharedPreferences.Editor editor;

    private ArrayList<Frequency> scheduleType = null;
    private ScheduleAdapter scheduleAdapter;
    private MonthAdapter monthAdapter;
    private ListView list;

    /**
     * One entry per item of R.array.days_of_week, in that order; entries 1, 3 and 5 start selected
     * until a stored weekly schedule replaces the array.
     */
    private boolean[] daysOfWeek = { false, true, false, true, false, true,
            false };
    /**
     * 31 entries, one per item of R.array.days_of_month; only index 0 starts selected.
     */
    private boolean[] daysOfMonth = { true, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false };

    // Working copies of the day selections while a dialog is being edited
    private boolean[] tempDaysOfWeek = daysOfWeek;
    /**
     * For the month dialog the roles are reversed: grid taps edit daysOfMonth directly, and this
     * clone is the snapshot restored on Cancel or on an empty selection.
     */
    private boolean[] tempDaysOfMonth = daysOfMonth;
    /**
     * Hour 0-23 and minute 0-59, set by the time picker or by a loaded schedule; the default is
     * midnight.
     */
    private int hour = 0;
    private int minute = 0;

    /**
     * Set when the data selection screen returns RESULT_CANCELED and cleared on each Continue; its
     * value is handed to every revert call.
     */
    protected boolean cancelledFromDataSelection = false;
    /**
     * Set by Cancel and Back, cleared by Continue and by onResume; onPause reads it to decide
     * whether to cancel the current operation setting.
     */
    private boolean isCancelling = false;

    /**
     * The last day dialog shown, dismissed in onPause so it does not outlive the window.
     */
    private AlertDialog dialogToClose;
    private SharedPrefsConfigSource prefsConfigSource;

    Bundle timeState = null;

    @Inject
    private IScheduleManager scheduleManager;

    @Inject
    private IOperationContext operationContext;

    @Inject
    private IOperationAuditManager operationAuditManager;

    /**
     * Nothing is built when guiceNotLoaded is set, so the injected members are never touched in
     * that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!guiceNotLoaded) {
            setContentView(R.layout.schedule_config);

            // Private preferences file named after the package; the editor taken here only writes
            // the dialog-shown flags.
            prefsConfigSource = new SharedPrefsConfigSource(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
            editor = prefsConfigSource.edit();

            BASE_SCHEDULE_NAME = getString(R.string.schedule_default_file_name);

            // Cancel and Back revert to the schedule this screen opened with.
            if (savedInstanceState == null) {
                // On recreation the snapshot is not taken again, so a later revert still returns
                // to the state from the first opening.
                scheduleManager.saveCurrent();
            }

            try {
                // A backup operation named "Automatic" is set up only when the context has none
                // yet; if that fails, an error is shown but the screen is still built.
                if (!operationContext.isInitialised()) {
                    initialiseScheduledBackup();                  
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "initialiseScheduledBackup() exception:", e);
                new DisplayExpectedError(this, R.string.backup_schedule_save_error);
            }
            

            // Must run before the adapters are made, because ScheduleAdapter wraps this list and
            // every position check below relies on its row order: 0 never, 1 daily, 2 weekly, 3
            // monthly, 4 time.
            initialiseScheduleTypeList();

            scheduleAdapter = new ScheduleAdapter(this,
                    R.layout.schedule_list_row_radio_double, scheduleType);
            // The adapter only takes its cell count from this Boolean copy; its getView reads
            // daysOfMonth directly for the colours.
            monthAdapter = new MonthAdapter(this,
                    R.layout.schedule_month_grid_item, toArrayList(daysOfMonth));

            list = (ListView) findViewById(R.id.schedule_list);
            list.setAdapter(scheduleAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Rows 0-3 are radio choices; row 4 only opens the time picker and leaves the
                    // current choice as it is.
                    if (position < 4) {
                        selectItem(position);
                    }

                    // selectItem already ran updateSchedule for rows 0-3, so each of these cases
                    // pushes the schedule a second time.
                    switch (position) {
                        case 0:
                            updateSchedule();
                            break;
                        case 1:
                            updateSchedule();
                            break;
                        case 2:
                            // The dialog does not block, so updateSchedule runs at once with the
                            // current days; the new days are pushed only when OK is pressed.
                            showWeeklyDialog();
                            setDayOfWeekShown(true);
                            updateSchedule();
                            break;
                        case 3:
                            updateSchedule();
                            // The flag is set before the dialog is shown; if the activity pauses
                            // while the dialog is open, onResume reopens it.
                            setMonthlyShown(true);
                            showMonthlyDialog();
                            break;
                        case 4:
                            showDialog(DIALOG_TIME_PICKER);
                            break;
                    }
                }
            });

            final View buttonView = findViewById(R.id.button_view);

            Button selectData = (Button) buttonView.findViewById(R.id.button_continue);
            Button cancel = (Button) buttonView.findViewById(R.id.button_cancel);

            selectData.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Committed before the enabled check, so choosing Never is saved too; a
                    // disabled schedule then returns to SpriteBackup and clears the activities
                    // above it.
                    scheduleManager.commit(SetScheduleActivity.this);
                    isCancelling = false;

                    if (scheduleManager.isEnabled()) {
                        operationAuditManager.scheduleDetails(scheduleManager);
                        
                        // Reset before each launch, so only a cancel from this latest data
                        // selection reaches revert.
                        cancelledFromDataSelection = false;
                        startActivityForResult(new Intent(SetScheduleActivity.this,
                                DataSelectionActivity.class), REQUEST_DATA_SELECTION);
                    } else {
                        startActivity(new Intent(SetScheduleActivity.this,SpriteBackup.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCancelling = true;
                    // Passes on whether the last data selection was cancelled; isCancelling also
                    // makes onPause cancel the current operation setting.
                    scheduleManager.revert(SetScheduleActivity.this, cancelledFromDataSelection);

                    SetScheduleActivity.this.finish();
                }
            });
        }
    }

    private void initialiseScheduledBackup() throws OperationLocationException {
        operationContext.initialiseBackup(ImageFileInfo.createNew("Automatic", true));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a cancelled data selection is recorded; an OK result leaves the flag false, as
        // Continue set it.
        if (requestCode == REQUEST_DATA_SELECTION){
            if (resultCode == RESULT_CANCELED){
                // No need to commit the previous operation
                logger.finest("Returned to SetScheduleActivity with cancel");
                cancelledFromDataSelection = true;
            }
        }

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and then reused, so the time is refreshed in
        // onPrepareDialog rather than here; an unknown id returns null.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_LOADING_SCHEDULE_SETTINGS:
            dialog = ProgressDialog.show(SetScheduleActivity.this, "",
                    "Loading schedule settings", true);

            break;
        case DIALOG_TIME_PICKER:
            dialog = new TimePickerDialog(this, timeSetListener, hour, minute,
                    is24HourView());

            break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_TIME_PICKER:
            TimePickerDialog temp = (TimePickerDialog) dialog;
            // The cached picker would otherwise show the time it was first created with, not a
            // time loaded or picked since.
            temp.updateTime(hour, minute);

        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // ALARMS AND SCHEDULING

    private boolean setNeverBackup() {
        // Reports success so that updateSchedule refreshes the list instead of falling back.
        scheduleManager.disable(this);

        return true;
    }

    private boolean setDailyBackup() throws IOException, IllegalStateException {
        // The current location's type goes with every schedule; IOException and
        // IllegalStateException propagate to updateEngineSchedule, which then falls back to Never.
        scheduleManager.setDaily(this, operationContext.getCurrentLocation().getType(), BASE_SCHEDULE_NAME, hour, minute);

        return true;
    }

    private boolean setWeeklyBackup() throws IOException, IllegalStateException {
        // The seven day flags are handed over as a BitSet made by BitSetUtils.
        scheduleManager.setWeekly(this, operationContext.getCurrentLocation().getType(), BASE_SCHEDULE_NAME, hour, minute, BitSetUtils.convertFromArray(daysOfWeek));

        return true;
    }

    private boolean setMonthlyBackup() throws IOException, IllegalStateException {
        // Same as the weekly call but with the 31 day-of-month flags.
        scheduleManager.setMonthly(this, operationContext.getCurrentLocation().getType(), BASE_SCHEDULE_NAME, hour, minute, BitSetUtils.convertFromArray(daysOfMonth));

        return true;
    }

    private void setScheduleToNever() {
        // Fallback when pushing a schedule fails: selecting row 0 runs updateSchedule again, which
        // now disables the schedule.
        selectItem(0);
    }

    private void showWeeklyDialog() {
        // Edits go into a clone, so Cancel or an empty selection leaves daysOfWeek as it was.
        tempDaysOfWeek = daysOfWeek.clone();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.schedule_days_of_week_prompt);
        // The clone doubles as the checked-state array, so its length must match
        // R.array.days_of_week.
        builder.setMultiChoiceItems(R.array.days_of_week, tempDaysOfWeek,
                dayOfWeekChange);
        builder.setPositiveButton(getString(R.string.general_ok), dayOfWeekDismiss);
        builder.setNegativeButton(getString(R.string.schedule_cancel), dayOfWeekDismiss);
        // Only the two buttons close it. A dismiss from onPause runs neither listener, so the
        // shown-flag stays set and the dialog comes back on resume.
        builder.setCancelable(false);

        AlertDialog weekDialog = builder.create();
        dialogToClose = weekDialog;

        weekDialog.show();
    }

    private void showMonthlyDialog() {
        final LayoutInflater li = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View v = li.inflate(R.layout.schedule_month_grid, null);
        final GridView grid = (GridView) v.findViewById(R.id.month_grid);

        // Snapshot taken before editing, because grid taps change daysOfMonth itself.
        tempDaysOfMonth = daysOfMonth.clone();

        // The shared monthAdapter is reused, so its cells reflect any earlier toggles.
        grid.setAdapter(monthAdapter);
        grid.setOnItemClickListener(new DayOfMonthSelected());

        AlertDialog.Builder monthBuilder = new AlertDialog.Builder(this);
        monthBuilder.setTitle(R.string.schedule_days_of_month_prompt);
        monthBuilder.setView(v);
        monthBuilder.setPositiveButton(getString(R.string.general_ok), monthSelectDismiss);
        monthBuilder.setNegativeButton(getString(R.string.schedule_cancel), monthSelectDismiss);
        monthBuilder.setCancelable(false);

        AlertDialog monthDialog = monthBuilder.create();
        dialogToClose = monthDialog;

        monthDialog.show();
    }

    /**
     * Boxes each flag in order; an empty array yields an empty list.
     */
    private ArrayList<Boolean> toArrayList(boolean[] array) {
        final ArrayList<Boolean> arrayList = new ArrayList<Boolean>();

        for (int i = 0; i < array.length; i++) {
            arrayList.add(array[i]);
        }

        return arrayList;
    }

    /**
     * Radio behaviour: only the given row ends up enabled, including over the time row. A position
     * outside 0-4 leaves none enabled, so updateEngineSchedule returns false and the screen falls
     * back to Never.
     */
    private void selectItem(int position) {
        for (int i = 0; i < scheduleType.size(); i++) {
            if (i == position) {
                final Frequency freq = scheduleType.get(i);
                freq.setEnabled(true);
            } else {
                final Frequency freq = scheduleType.get(i);
                freq.setEnabled(false);
            }
        }
        updateSchedule();
    }

    /**
     * Pushes the enabled row to the manager and redraws the list on success; on failure it
     * switches to Never, which re-enters this method once more. The next-backup label is refreshed
     * in both cases.
     */
    private void updateSchedule() {
        if (updateEngineSchedule()) {
            scheduleAdapter.updateData();
        } else {
            setScheduleToNever();
        }

        refreshNextBackupTime();
    }

    /**
     * Shows the five Frequency rows, picking a row layout by position.
     */
    private class ScheduleAdapter extends ArrayAdapter<Frequency> {
        public ScheduleAdapter(Context context, int textViewResourceId,
                ArrayList<Frequency> items) {
            super(context, textViewResourceId, items);
        }

        /**
         * ArrayAdapter uses the list it was built with as its own backing store, so clear()
         * empties scheduleType itself; the shallow clone keeps the same Frequency objects so they
         * can be added back.
         */
        public void updateData() {
            final ArrayList<Frequency> data = (ArrayList<Frequency>) SetScheduleActivity.this.scheduleType.clone();
            clear();
            for (Frequency thisItem : data) {
                add(thisItem);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // convertView is not reused: a fresh row is inflated on every call.
            final LayoutInflater vi = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            switch (position) {
                case 0:
                case 1:
                    v = vi.inflate(R.layout.schedule_list_row_radio_single, null);
                    break;
                case 2:
                case 3:
                    v = vi.inflate(R.layout.schedule_list_row_radio_double, null);
                    break;
                case 4:
                    v = vi.inflate(R.layout.schedule_list_row_radio_none, null);
                    break;
            }

            final CheckedTextView ctv = (CheckedTextView) v.findViewById(R.id.item_selected);
            final Frequency freq = getItem(position);
            final TextView title = (TextView) v.findViewById(R.id.schedule_title);
            final TextView subtitle = (TextView) v.findViewById(R.id.schedule_subtitle);

            // Rows 0-1 show only a checked title; rows 2-3 add the day list as subtitle; row 4 has
            // no check mark and its subtitle holds the formatted time.
            switch (position) {
                case 0:
                case 1:
                    ctv.setChecked(freq.isEnabled());
                    ctv.setText(freq.getTitle());
                    break;
                case 2:
                case 3:
                    ctv.setChecked(freq.isEnabled());
                    title.setText(freq.getTitle());
                    subtitle.setText(freq.getSubtitle());
                    break;
                case 4:
                    title.setText(freq.getTitle());
                    subtitle.setText(freq.getSubtitle());
                    break;

            }

            return v;
        }
    }

    /**
     * Grid of day-of-month cells; its items only fix how many cells there are.
     */
    private class MonthAdapter extends ArrayAdapter<Boolean> {
        public MonthAdapter(Context context, int textViewResourceId,
                ArrayList<Boolean> items) {
            super(context, textViewResourceId, items);
        }

        /**
         * Rebuilds the backing list from a fresh copy and redraws the grid, so every cell re-reads
         * daysOfMonth.
         */
        public void updateData(ArrayList<Boolean> newData) {
            clear();
            for (Boolean item : newData) {
                add(item);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater vi = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final View v = vi.inflate(R.layout.schedule_month_grid_item, null);

            final TextView item = (TextView) v.findViewById(R.id.grid_item);
            // The cell label comes from R.array.days_of_month at the same index as daysOfMonth.
            item.setText(getResources().getStringArray(R.array.days_of_month)[position]);

            // Selected days get a light grey background with black text; the others get white text
            // on the given colour.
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

    private void setDayOfWeekShown(Boolean isShown) {
        // commit writes the flag at once, so it is already stored if the activity is stopped or
        // recreated.
        editor.putBoolean(DAY_OF_WEEK_SHOWN, isShown);
        editor.commit();
    }

    private void setMonthlyShown(Boolean isShown) {
        editor.putBoolean(MONTHLY_SHOWN, isShown);
        editor.commit();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES

    private final class DayOfMonthSelected implements AdapterView.OnItemClickListener {
        /**
         * Toggles the tapped day in the live array and redraws the grid; for example tapping
         * position 4 while it is false makes daysOfMonth[4] true and that cell turns grey.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            daysOfMonth[position] = !daysOfMonth[position];
            monthAdapter.updateData(toArrayList(daysOfMonth));

        }
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // LISTENERS

    private DialogInterface.OnMultiChoiceClickListener dayOfWeekChange = new DialogInterface.OnMultiChoiceClickListener() {
        public void onClick(DialogInterface dialog, int which,
                boolean isChecked) {
            // which is the index of the tapped item in R.array.days_of_week, which is also its
            // index in the array.
            tempDaysOfWeek[which] = isChecked;
        }
    };

    private DialogInterface.OnClickListener dayOfWeekDismiss = new DialogInterface.OnClickListener() {
        // OK with at least one day adopts the edited copy and pushes it; OK with none shows a
        // toast and keeps the old days; Cancel discards the copy. In every case the shown-flag is
        // cleared.
        public void onClick(DialogInterface dialog, int item) {
            switch (item) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!isArrayResultValid(tempDaysOfWeek)) {
                    Toast.makeText(getBaseContext(), getString(R.string.schedule_error_no_days_selected), Toast.LENGTH_LONG).show();
                } else {
                    // The arrays are now shared, but showWeeklyDialog clones again before the next
                    // edit, so the dialog never writes into daysOfWeek.
                    daysOfWeek = tempDaysOfWeek;
                    // refreshDaysofWeek rewrites the weekly subtitle and also calls updateSchedule
                    // itself.
                    refreshDaysofWeek();
                    updateSchedule();
                }

                break;
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
            }

            setDayOfWeekShown(false);
        }
    };

    private DialogInterface.OnClickListener monthSelectDismiss = new DialogInterface.OnClickListener() {
        // The taps are already in daysOfMonth, so OK with a day selected just keeps them. OK with
        // none and Cancel both restore the snapshot; for example, a snapshot of index 0 only, with
        // index 0 untapped and OK pressed, shows the toast and brings index 0 back.
        public void onClick(DialogInterface dialog, int item) {
            switch (item) {
            case DialogInterface.BUTTON_POSITIVE:
                if (isArrayResultValid(daysOfMonth)) {
                    refreshDaysOfMonth();
                    updateSchedule();
                    break;
                }
                Toast.makeText(getBaseContext(), getString(R.string.schedule_error_no_days_selected), Toast.LENGTH_LONG).show();
                // No day selected: fall through and restore the previous selection
            case DialogInterface.BUTTON_NEGATIVE:
                // Cloning keeps daysOfMonth and the snapshot as separate arrays, so later taps do
                // not change the snapshot.
                daysOfMonth = tempDaysOfMonth.clone();

                monthAdapter.updateData(toArrayList(daysOfMonth));

                break;
            default:
                break;
            }

            setMonthlyShown(false);
        }
    };

    // Timepicker elements

    private boolean isArrayResultValid(boolean[] array) {
        // True as soon as any entry is set, e.g. index 1 of {false, true, ...}; an empty or
        // all-false array gives false.
        boolean result = false;

        for (boolean item : array) {
            if (item) {
                result = true;
                break;
            }
        }

        return result;
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // Stores the picked time, updates the time row subtitle and pushes the schedule; when
        // Never is chosen, setNeverBackup does not use the time.
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            hour = hourOfDay;
            minute = minuteOfHour;

            refreshTime();
            updateSchedule();
        }
    };

    private void refreshTime() {
        // Row 4 is the time row built by initialiseScheduleTypeList.
        final Frequency freq = scheduleType.get(4);
        freq.setTitle(getResources().getString(R.string.schedule_time_title));

        final SimpleDateFormat dateFormat = getTimeFormat();

        // Only hour and minute reach the formatter, so today's date part does not matter: hour 14
        // and minute 5 give "02:05" plus the locale's PM marker in 12-hour mode, or "14:05"
        // otherwise.
        final Date nextTime = new Date();
        nextTime.setHours(hour);
        nextTime.setMinutes(minute);

        freq.setSubtitle(dateFormat.format(nextTime));
    }

    private boolean updateEngineSchedule() {
        // The first enabled row decides the call and true means it succeeded. False comes back
        // when no row is enabled, when only the time row is, or when the call throws. Only
        // IOException shows an error to the user; IllegalStateException is just logged.
        try {
            for (Frequency item : scheduleType) {
                if (item.isEnabled()) {
                    switch (item.getType()) {
                    case NEVER:
                        return setNeverBackup();
                    case DAILY:
                        return setDailyBackup();
                    case WEEKLY:
                        return setWeeklyBackup();
                    case MONTHLY:
                        return setMonthlyBackup();
                    default: break;
                    }
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Unable to save schedule",e);
            new DisplayExpectedError(SetScheduleActivity.this, R.string.backup_schedule_save_error);
        } catch (IllegalStateException e) {
            logger.log(Level.WARNING, "Guice container not loaded when needed",e);
        }

        return false;
    }

    private void refreshDaysOfMonth() {
        // Joins the labels of the selected days with ", " and strips the last two characters;
        // labels A and B give "A, B, " and then "A, B". No selection leaves an empty subtitle.
        String temp = "";

        // Refresh the days of month for future use
        for (int i = 0; i < daysOfMonth.length; i++) {
            if (daysOfMonth[i]) {
                temp += getResources().getStringArray(R.array.days_of_month)[i] + ", ";
            }
        }

        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 2);
        }

        // Row 3 is the monthly row, whose subtitle lists the chosen days.
        final Frequency freq = scheduleType.get(3);
        freq.setSubtitle(temp);

        // Also pushes the schedule, so every call from refreshUI or the month dialog writes to the
        // manager.
        updateSchedule();
    }

    private void refreshDaysofWeek() {
        String temp = "";

        // Same joining as refreshDaysOfMonth, but the label array is read once before the loop.
        final String[] days = getResources().getStringArray(R.array.days_of_week);

        // Refresh the days of week for future use
        for (int i = 0; i < daysOfWeek.length; i++) {
            if (daysOfWeek[i]) {
                temp += days[i] + ", ";
            }
        }
        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 2);
        }

        // Row 2 is the weekly row.
        final Frequency freq = scheduleType.get(2);
        freq.setSubtitle(temp);

        updateSchedule();
    }

    private void refreshNextBackupTime() {
        // A disabled schedule shows the fixed "never" text. Otherwise the manager's current()
        // value is logged as the next due time and formatted into the schedule_next_time template
        // with the default locale.
        if (!scheduleManager.isEnabled()) {
            ((TextView) findViewById(R.id.schedule_next_schedule)).setText(R.string.schedule_next_time_never);
        } else {
            final long nextBackup = scheduleManager.current();

            logger.finest("Next backup is due at " + nextBackup);

            String msg = getString(R.string.schedule_next_time);
            msg = DateTimeFormatFactory.getFullDateTimeFormatByLocaleByString(getApplicationContext(), nextBackup, Locale.getDefault(), msg);

            final TextView nextTime = (TextView) findViewById(R.id.schedule_next_schedule);

            nextTime.setText(msg);

            logger.finest(msg);
        }
    }

    /**
     * Builds the rows in the order the position checks expect, with Never enabled. The time row
     * gets type 4, which updateEngineSchedule does not handle, so it never becomes a schedule on
     * its own.
     */
    private void initialiseScheduleTypeList() {
        scheduleType = new ArrayList<Frequency>();

        Frequency freq = new Frequency();
        freq.setEnabled(true);
        freq.setTitle(getResources().getString(R.string.schedule_never_title));
        freq.setType(NEVER);
        scheduleType.add(freq);

        freq = new Frequency();
        freq.setEnabled(false);
        freq.setTitle(getResources().getString(R.string.schedule_daily_title));
        freq.setType(DAILY);
        scheduleType.add(freq);

        freq = new Frequency();
        freq.setEnabled(false);
        freq.setTitle(getResources().getString(R.string.schedule_weekly_title));
        freq.setType(WEEKLY);
        scheduleType.add(freq);

        freq = new Frequency();
        freq.setEnabled(false);
        freq.setTitle(getResources().getString(R.string.schedule_monthly_title));
        freq.setType(MONTHLY);
        scheduleType.add(freq);

        freq = new Frequency();
        freq.setEnabled(false);
        freq.setTitle(getResources().getString(R.string.schedule_time_title));
        freq.setSubtitle("");
        freq.setType(4);
        scheduleType.add(freq);
    }

    private void refreshUI() {
        // loadSchedule runs first so the subtitles, time and label use the stored values; the two
        // day refreshes each push the loaded schedule back to the manager. reDisplayDialog comes
        // last so a reopened dialog clones the freshly loaded days.
        loadSchedule();
        refreshDaysofWeek();
        refreshDaysOfMonth();
        refreshTime();
        refreshNextBackupTime();
        reDisplayDialog();
    }

    private void reDisplayDialog() {
        // The weekly flag is checked first, so if both flags are set only the weekly dialog
        // reopens.
        if (prefsConfigSource.getBoolean(DAY_OF_WEEK_SHOWN, false)) {
            showWeeklyDialog();
        } else if (prefsConfigSource.getBoolean(MONTHLY_SHOWN, false)) {
            showMonthlyDialog();
        }
    }

    // Any set value other than "12" means 24 hour mode
    private boolean is24HourView() {
        // When the setting is absent, null gives 12-hour mode.
        String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        return timeFormat != null && !timeFormat.equals("12");
    }
    
    private SimpleDateFormat getTimeFormat() {
        // Must agree with is24HourView: null or "12" selects the 12-hour pattern with an AM/PM
        // marker, anything else "HH:mm".
        String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        return (timeFormat == null || timeFormat.equals("12"))? new SimpleDateFormat("hh:mm a", Locale.getDefault()) : new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    // /////////////////////////////////////////////////////////////////////////
    // LIFECYCLE

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reverts only on the first key event, so auto-repeats from a held key do not revert
        // again; the null check covers the case where injection did not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isCancelling = true;
            if (scheduleManager != null && event.getRepeatCount() == 0) {
                scheduleManager.revert(SetScheduleActivity.this, cancelledFromDataSelection);
            }
        }
        final boolean handled = super.onKeyDown(keyCode, event);
        // Back is always reported as handled, whatever the superclass returned.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : handled;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // beginSession also runs in onResume, and endSession in both onPause and onStop.
        if (operationAuditManager != null) {
            operationAuditManager.beginSession();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        if (operationAuditManager != null) {
            operationAuditManager.endSession();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Errors here are logged only, so the pause itself always completes.
        try {
            operationAuditManager.endSession();

            // Backing out through Cancel or Back also cancels the operation setting, beyond the
            // revert already done.
            if (isCancelling) {
                operationContext.cancelCurrentSetting();
            }

            // Dismissing here does not clear the shown-flag, which is how the dialog comes back in
            // onResume.
            if (dialogToClose != null) {
                dialogToClose.dismiss();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "onPause() exception:", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!guiceNotLoaded) {
            if (operationAuditManager != null) {
                operationAuditManager.beginSession();
            }
            
            // A return to this screen starts as not cancelling, even after an earlier Back that
            // did not finish it.
            isCancelling = false;
            // Reloads and redraws everything from the manager's stored schedule each time the
            // screen comes to the front.
            refreshUI();
        }
    }

    /**
     * Copies a stored schedule into the hour, minute and day fields, then selects the matching
     * row. selectItem pushes the result back to the manager straight away. A two-weekly schedule
     * changes nothing, so the current selection stays.
     */
    private final class ScheduleReader implements IScheduleVisitor {

        public void visit(NeverSchedule schedule) {
            selectItem(0);
        }

        public void visit(DailySchedule schedule) {
            hour = schedule.getHour();
            minute = schedule.getMinute();
            selectItem(1);
        }

        public void visit(WeeklySchedule schedule) {
            hour = schedule.getHour();
            minute = schedule.getMinute();

            // Expands the stored days into the seven flags the weekly dialog and subtitle use.
            daysOfWeek = BitSetUtils.convertToArray(
                    schedule.getDaysOfWeek(), 7);
            selectItem(2);
        }

        public void visit(TwoWeeklySchedule schedule) {

        }

        public void visit(MonthlySchedule schedule) {
            hour = schedule.getHour();
            minute = schedule.getMinute();

            // Expands the stored days into the 31 flags the month grid uses.
            daysOfMonth = BitSetUtils.convertToArray(
                    schedule.getDaysOfMonth(), 31);
            selectItem(3);
        }
    }

    private void loadSchedule() {
        final ScheduleReader scheduleReader = new ScheduleReader();
        final ISchedule schedule = scheduleManager.getCurrentSchedule();
        // With no stored schedule, the fields and selection keep their current values; on first
        // load these are the defaults.
        if (schedule != null) {
            schedule.accept(scheduleReader);
        }
    }
}
