/*
 * Drives the schedule manager from the injection container and checks the alarms that
 * Robolectric's ShadowAlarmManager records. setUp moves the default time zone so that the local
 * hour is 12, which makes "today at 14:00" still ahead and "today at 10:00" already past. Each
 * test takes a fresh IScheduleManager from manager(), sets a schedule, and calls commit before
 * checking alarms. Some tests then release the injector and send BOOT_COMPLETED to check the saved
 * preferences alone. assertOnlyAlarmAt requires exactly one RTC_WAKEUP alarm at an exact
 * millisecond, which at() builds in the same zone.
 */
package com.belvirix.backup.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.belvirix.backup.intents.BackupIntentReader;
import com.belvirix.backup.R;
import com.belvirix.backup.layout.SetScheduleActivity;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.guice.GuiceApplication;

import host.StartApp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.BitSet;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A schedule set and committed through the container's IScheduleManager arms the alarm of its next run,
 * disabling cancels it, BOOT_COMPLETED re-arms it from the saved preferences, and the alarm starts the scheduled backup.
 * The schedules read the real clock, so the default zone is chosen to put local time between 12:00 and 13:00.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {
	/**
	 * Saved before setUp changes it, so tearDown can restore the zone for tests that run later in
	 * the same JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private GuiceApplication app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// The offset is 12 minus the current UTC hour, which makes the local hour 12. For example,
		// at 15:xx UTC this gives "GMT-03:00" and local 12:xx. At 00:xx UTC it gives "GMT+12:00".
		// The format "%+03d" always writes the sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - ZonedDateTime.now(ZoneId.of("UTC")).getHour())));
		StartApp.setUpDevice();
		app = (GuiceApplication) RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void dailyRunIsTodayOrTomorrowAndItsAlarmStartsTheScheduledBackup() {
		IScheduleManager manager = manager();
		manager.setDaily(app, OperationLocationType.FilesystemSdCard, "daily", 14, 0);
		manager.commit(app);
		// 14:00 is still ahead of local noon, so the run is today, zero days on.
		assertOnlyAlarmAt(at(0, 14));

		manager.setDaily(app, OperationLocationType.FilesystemSdCard, "daily", 10, 0);
		manager.commit(app);
		// 10:00 has already passed today, so the run moves to tomorrow. Setting a new daily time
		// also leaves only one alarm, not two.
		ShadowAlarmManager.ScheduledAlarm alarm = assertOnlyAlarmAt(at(1, 10));

		alarms.fireAlarm(alarm);
		// Firing the alarm only posts work, so the main looper must be idled before the started
		// activity can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SpriteBackup.class.getName(), started.getComponent().getClassName());
		assertTrue(BackupIntentReader.isScheduled(started));
	}

	@Test
	public void weeklyRunSkipsToTheNextChosenDayAndIsArmedAgainAfterBoot() {
		int today = LocalDate.now().getDayOfWeek().getValue() % 7; // the app's index: Sunday 0 ... Saturday 6
		BitSet days = new BitSet();
		days.set(today);
		days.set((today + 3) % 7);
		IScheduleManager manager = manager();
		manager.setWeekly(app, OperationLocationType.FilesystemSdCard, "weekly", 10, 0, days);
		manager.commit(app);
		// Today is a chosen day but 10:00 has passed, so the next run is the other chosen day,
		// three days on.
		ShadowAlarmManager.ScheduledAlarm alarm = assertOnlyAlarmAt(at(3, 10));

		// A reboot loses the alarm and the process: the receiver builds a new container from the saved preferences.
		app.getSystemService(AlarmManager.class).cancel(alarm.operation);
		// Releasing the injector drops the container, so the receiver cannot reuse the old
		// manager.
		app.releaseInjector();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The re-armed alarm has the same time as before the reboot, so the schedule is rebuilt
		// from the preferences alone.
		assertOnlyAlarmAt(at(3, 10));
	}

	@Test
	public void disablingCancelsTheAlarmAndBootArmsNothing() {
		IScheduleManager manager = manager();
		manager.setDaily(app, OperationLocationType.FilesystemSdCard, "daily", 14, 0);
		manager.commit(app);
		manager.disable(app);
		manager.commit(app);
		assertFalse(manager.isEnabled());
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		app.releaseInjector();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void twoWeeklyRunIsTwoWeeksAfterItsDayHasPassed() {
		BitSet days = new BitSet();
		days.set(LocalDate.now().getDayOfWeek().getValue() % 7);
		IScheduleManager manager = manager();
		manager.setTwoWeekly(app, OperationLocationType.FilesystemSdCard, "twoweekly", 10, 0, days);
		manager.commit(app);
		// Today's day has passed at 10:00, and this is a two-weekly schedule, so the run is on the
		// same weekday 14 days on rather than 7.
		assertOnlyAlarmAt(at(14, 10));
	}

	@Test
	public void scheduleScreenLeftWithBackOrCancelKeepsTheCommittedSchedule() {
		IScheduleManager manager = manager();
		manager.setDaily(app, OperationLocationType.FilesystemSdCard, "daily", 14, 0);
		manager.commit(app);
		// Two visits: Never is chosen, then Back is pressed.
		for (int visit = 0; visit < 2; visit++) {
			SetScheduleActivity screen = Robolectric.buildActivity(SetScheduleActivity.class).setup().get();
			ListView list = screen.findViewById(R.id.schedule_list);
			shadowOf(list).performItemClick(0);
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(manager.isEnabled());
		}
		// Continue with another schedule and location, data selection cancelled, then Cancel.
		manager.saveCurrent();
		manager.setDaily(app, OperationLocationType.FilesystemInternalStorage, "other", 10, 0);
		manager.commit(app);
		// revert with true must restore the base name, location and alarm saved by saveCurrent,
		// undoing the second commit.
		manager.revert(app, true);
		assertEquals("daily", SchedulePrefs.getBaseFileName(app));
		assertEquals(OperationLocationType.FilesystemSdCard, SchedulePrefs.getLocationType(app));
		assertOnlyAlarmAt(at(0, 14));
	}

	/**
	 * Starts the container load and takes the manager from the injector, then idles the main
	 * looper so any load events are delivered before the test uses the manager.
	 */
	private IScheduleManager manager() {
		app.getContainerLoader().beginLoadContainer(null, null);
		IScheduleManager manager = app.getInjector().getInstance(IScheduleManager.class);
		shadowOf(Looper.getMainLooper()).idle();
		return manager;
	}

	/** Local time today plus some days, at hour:00. */
	private static long at(int plusDays, int hour) {
		// Uses ZoneId.systemDefault, which reads the zone that setUp set, so these times match the
		// manager's own clock arithmetic.
		return LocalDate.now().plusDays(plusDays).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private ShadowAlarmManager.ScheduledAlarm assertOnlyAlarmAt(long time) {
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(time, alarm.getTriggerAtMs());
		return alarm;
	}
}
