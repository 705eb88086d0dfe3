/*
 * Drives the main picker screen and the show screen under Robolectric the way a person would, and
 * checks the labels, dialogs, transitions, counts and ads they produce. The birth moment travels
 * through GlobalVars' static fields: the date and time dialogs fill them, or countsSince sets them
 * directly, and a BornXShow built with no intent reads them. Posted UI work only runs when idle
 * advances the main looper, so the helpers idle after each click, and show() must pick the date,
 * then the time, then wait before tapping show.
 */
package com.dralalix.bornx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BornXTest {
	/**
	 * Index order matters: counts() returns values in this order, so [0] is years, [1] months, [2]
	 * to [6] weeks through seconds, which the show test reads with an offset of 2.
	 */
	private static final int[] COUNTS = { R.id.valueYears, R.id.valueMonth, R.id.valueWeek,
			R.id.valueDays, R.id.valueHours, R.id.valueMinutes, R.id.valueSeconds };

	/**
	 * The launcher intent must resolve to BornXActivity; setup() then runs create, start and
	 * resume so the views exist.
	 */
	private static ActivityController<BornXActivity> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(BornXActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BornXActivity.class, intent).setup();
	}

	/**
	 * Advances the main looper's clock by millis and runs every task that comes due in that span;
	 * idle(0) runs only what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * month is 0-based as in GlobalVars, so (1990, 2, 5) is 5 March 1990, shown as "05-03-1990".
	 * The dialog must not be cancelable.
	 */
	private static void pickDate(Activity main, int year, int month, int day) {
		main.findViewById(R.id.pickDate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/**
	 * Returns the dialog so callers can check whether it used the 24-hour view.
	 */
	private static TimePickerDialog pickTime(Activity main, int hour, int minute) {
		main.findViewById(R.id.pickTime).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		return dialog;
	}

	/** Picks the date and time on a launched main screen and taps show, as a person would. */
	private static BornXShow show(int year, int month, int day, int hour, int minute) {
		BornXActivity main = launch().get();
		pickDate(main, year, month, day);
		pickTime(main, hour, minute);
		// The 200 ms wait matches the footer test, where the footer with the show button only
		// becomes visible after that delay.
		idle(200);
		main.findViewById(R.id.buttonShow).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BornXShow.class.getName(), next.getComponent().getClassName());
		// Going forward must finish the main screen and use the push-left animation pair.
		assertTrue(main.isFinishing());
		assertEquals(R.layout.push_left_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.layout.push_left_out, shadowOf(main).getPendingTransitionExitAnimationResourceId());
		return Robolectric.buildActivity(BornXShow.class, next).setup().get();
	}

	/** Waits for the show screen's timer to fill in its counts, and returns them in COUNTS' order. */
	private static long[] counts(BornXShow show) throws InterruptedException {
		long[] counts = new long[COUNTS.length];
		// Polls up to 200 times, 10 ms of real time each (about 2 s), because the counts are
		// filled in off the test thread; idle(0) then runs any UI update it posted. If seconds
		// stays empty, parseLong below throws.
		for (int i = 0; i < 200 && text(show, R.id.valueSeconds).isEmpty(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		for (int i = 0; i < COUNTS.length; i++) {
			counts[i] = Long.parseLong(text(show, COUNTS[i]));
		}
		return counts;
	}

	/** Sets the birth moment as the date and time dialogs do, and opens the show screen on it. */
	private static long[] countsSince(LocalDateTime birth) throws InterruptedException {
		GlobalVars.setYear(birth.getYear());
		// LocalDateTime months run 1 to 12 while GlobalVars keeps 0 to 11, so March (3) is stored
		// as 2.
		GlobalVars.setMonth(birth.getMonthValue() - 1);
		GlobalVars.setDay(birth.getDayOfMonth());
		GlobalVars.setHour(birth.getHour());
		GlobalVars.setMinute(birth.getMinute());
		// Built with no intent, so the show screen can only learn the birth moment from
		// GlobalVars.
		return counts(Robolectric.buildActivity(BornXShow.class).setup().get());
	}

	@Test
	public void launch_showsMainScreenAndStartImageOnlyAfterThreeHours() {
		BornXActivity main = launch().get();
		for (int id : new int[] { R.id.pickDate, R.id.pickTime, R.id.buttonInfo, R.id.adView }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		assertEquals(main.getString(R.string.infoText), text(main, R.id.infoText));
		assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
		View startImage = main.findViewById(R.id.startImage);
		assertEquals(View.VISIBLE, startImage.getVisibility());
		idle(2500);
		assertEquals(View.GONE, startImage.getVisibility());

		// The launch must record its time under "lastrun"; a second launch within the minute skips
		// the start image.
		long lastRun = PreferenceManager.getDefaultSharedPreferences(main).getLong("lastrun", 0);
		assertTrue(Math.abs(System.currentTimeMillis() - lastRun) < 60000);
		assertEquals(View.GONE, launch().get().findViewById(R.id.startImage).getVisibility());

		// Backdating lastrun by 10860000 ms (181 minutes) puts it past the three hours in the
		// test's name, so the start image shows again.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putLong("lastrun", System.currentTimeMillis() - 10860000).commit();
		assertEquals(View.VISIBLE, launch().get().findViewById(R.id.startImage).getVisibility());
	}

	@Test
	public void pickDate_storesDateAndLabelsButton() {
		BornXActivity main = launch().get();
		pickDate(main, 1990, 2, 5);
		assertEquals("05-03-1990", text(main, R.id.pickDate));
		assertEquals(1990, GlobalVars.getYear());
		assertEquals(2, GlobalVars.getMonth());
		assertEquals(5, GlobalVars.getDay());
	}

	@Test
	public void pickTime_twelveHourClockInEnglish() {
		BornXActivity main = launch().get();
		assertFalse(shadowOf(pickTime(main, 9, 5)).getIs24HourView());
		assertEquals("09:05 AM", text(main, R.id.pickTime));
		assertEquals(9, GlobalVars.getHour());
		assertEquals(5, GlobalVars.getMinute());
		pickTime(main, 14, 30);
		assertEquals("2:30 PM", text(main, R.id.pickTime));
	}

	@Test
	public void footer_slidesUpOnceDateAndTimeAreSet() {
		BornXActivity main = launch().get();
		View footer = main.findViewById(R.id.footer);
		pickDate(main, 1990, 2, 5);
		assertEquals(main.getString(R.string.infoText), text(main, R.id.infoText));
		pickTime(main, 9, 5);
		assertEquals(main.getString(R.string.infoText2), text(main, R.id.infoText));
		assertEquals(View.GONE, footer.getVisibility());
		idle(200);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// animationUp is read straight off the activity, so it must stay reachable from this
		// package.
		assertTrue(main.animationUp.hasStarted());
		View scroll = main.findViewById(R.id.scrollMain);
		assertEquals(60, ((RelativeLayout.LayoutParams) scroll.getLayoutParams()).bottomMargin);
	}

	@Test
	public void show_labelsHeaderAndCountsSinceBirthLive() throws InterruptedException {
		long before = System.currentTimeMillis();
		BornXShow show = show(1990, 2, 5, 9, 5);
		assertEquals("05-03-1990  |  09:05 AM", text(show, R.id.showInfo));
		long[] first = counts(show);
		long after = System.currentTimeMillis();

		LocalDateTime birth = LocalDateTime.of(1990, 3, 5, 9, 5);
		long birthMillis = birth.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// Milliseconds per week, day, hour, minute and second. Each shown count must lie between
		// the whole units elapsed at test start and at test end, e.g. a birth 100.5 days before
		// both gives exactly 100 days.
		long[] units = { 7 * 86400000L, 86400000L, 3600000L, 60000L, 1000L };
		for (int i = 0; i < units.length; i++) {
			long shown = first[i + 2];
			assertTrue(COUNTS[i + 2] + ": " + shown, (before - birthMillis) / units[i] <= shown
					&& shown <= (after - birthMillis) / units[i]);
		}
		// Years are checked against calendar years from Period, not a fixed day length.
		Period period = Period.between(birth.toLocalDate(), LocalDate.now());
		assertEquals(period.toTotalMonths() / 12, first[0]);

		// Sleeps over a second of real time so the live seconds count must have risen.
		Thread.sleep(1100);
		idle(0);
		assertTrue(counts(show)[6] > first[6]);
	}

	@Test
	public void counts_monthsSinceLastAnniversary() throws InterruptedException {
		LocalDate today = LocalDate.now();
		// Five births around today's month and day, five years back, cover each way the month
		// count can roll over at the last birthday.
		LocalDate[] births = { LocalDate.of(today.getYear() - 5, 1, 1), // earlier month
				LocalDate.of(today.getYear() - 5, 12, 31), // a later month, across the year end
				today.minusYears(5).plusDays(1), // same month, before the day
				today.minusYears(5), // same month, on the day
				today.minusYears(5).minusDays(1) }; // same month, after the day
		for (LocalDate birth : births) {
			assertEquals(birth.toString(), Period.between(birth, today).toTotalMonths(),
					countsSince(birth.atStartOfDay())[1]);
		}
	}

	@Test
	public void counts_yearsOnAnniversaryDayAreCalendarYears() throws InterruptedException {
		// Born late in the day: the 365.25-day year alone would still count 32.
		long[] counts = countsSince(LocalDate.now().minusYears(33).atTime(23, 59));
		// With the 23:59 birth, exactly 33 years and 396 months must show on the anniversary day.
		assertEquals(33, counts[0]);
		assertEquals(33 * 12, counts[1]);
	}

	@Test
	public void info_opensFromBothScreensWithLinksAndExit() {
		BornXActivity main = launch().get();
		checkInfo(main, R.id.buttonInfo);
		checkInfo(Robolectric.buildActivity(BornXShow.class).setup().get(), R.id.buttonInfoShow);
	}

	/**
	 * Checks the info dialog: its title, the feedback and developer buttons each starting a view
	 * intent, and the positive button labelled info_exit closing it.
	 */
	private static void checkInfo(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_info), shadowOf(dialog).getTitle().toString());
		dialog.findViewById(R.id.feedbackButton).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals(activity.getString(R.string.feedback_link), feedback.getDataString());
		dialog.findViewById(R.id.devButton).performClick();
		assertEquals("http://m.devstudio.example", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(activity.getString(R.string.info_exit),
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void back_opensFreshMainScreenByButtonHeaderOrKeyAndStopsTimer() throws InterruptedException {
		// trigger 0 taps the back button, 1 taps the header, 2 sends the back key; each must open
		// BornXActivity with the push-right animations and finish the show screen.
		for (int trigger = 0; trigger < 3; trigger++) {
			ActivityController<BornXShow> controller = Robolectric.buildActivity(BornXShow.class).setup();
			BornXShow show = controller.get();
			if (trigger == 2) {
				show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				show.findViewById(trigger == 0 ? R.id.buttonBack : R.id.showInfo).performClick();
			}
			Intent next = shadowOf(show).getNextStartedActivity();
			assertEquals(BornXActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(R.layout.push_right_in, shadowOf(show).getPendingTransitionEnterAnimationResourceId());
			assertEquals(R.layout.push_right_out, shadowOf(show).getPendingTransitionExitAnimationResourceId());
			assertTrue(show.isFinishing());
			controller.pause().stop().destroy();
			// Lets any update queued before destroy run first, so clearing the text below is not
			// undone by it.
			Thread.sleep(200);
			idle(0);
			TextView seconds = show.findViewById(R.id.valueSeconds);
			// After clearing, the field must stay empty for 300 ms, which proves the timer stopped
			// with the activity.
			seconds.setText("");
			Thread.sleep(300);
			idle(0);
			assertEquals("", seconds.getText().toString());
		}
	}

	@Test
	@Config(qualifiers = "de")
	public void german_stringsDateTimeAndHeader() {
		BornXActivity main = launch().get();
		assertEquals("Wähle das Datum und die Uhrzeit deiner Geburt.", text(main, R.id.infoText));
		pickDate(main, 1990, 2, 5);
		assertEquals("05.03.1990", text(main, R.id.pickDate));
		assertTrue(shadowOf(pickTime(main, 14, 30)).getIs24HourView());
		assertEquals("14:30 Uhr", text(main, R.id.pickTime));
		BornXShow show = Robolectric.buildActivity(BornXShow.class).setup().get();
		assertEquals("05.03.1990  |  14:30 Uhr", text(show, R.id.showInfo));
	}

	@Test
	public void rotation_keepsPickedDateAndTime() {
		ActivityController<BornXActivity> controller = launch();
		BornXActivity main = controller.get();
		pickDate(main, 1990, 2, 5);
		pickTime(main, 9, 5);
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// assertSame below requires the activity to survive the orientation change rather than be
		// recreated, so the labels must persist in place.
		controller.configurationChange(landscape);
		assertSame(main, controller.get());
		assertEquals("05-03-1990", text(main, R.id.pickDate));
		assertEquals("09:05 AM", text(main, R.id.pickTime));
	}

	@Test
	public void md5_givesLowercaseHexOnBothScreens() {
		// The 32-character lowercase hex digest of "abc"; both screens carry their own md5 and
		// must agree.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BornXActivity.md5("abc"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", BornXShow.md5("abc"));
	}

	@Test
	public void ads_loadOnCreateAndDestroyOnDestroy() {
		ActivityController<BornXActivity> main = launch();
		ActivityController<BornXShow> show = Robolectric.buildActivity(BornXShow.class).setup();
		AdView mainAd = main.get().findViewById(R.id.adView);
		AdView showAd = show.get().findViewById(R.id.adViewShow);
		// AdView keeps the loaded request as its tag, so a non-null tag shows loadAd ran in
		// onCreate; null after destroy shows each screen called destroy.
		assertNotNull(mainAd.getTag());
		assertNotNull(showAd.getTag());
		main.pause().stop().destroy();
		show.pause().stop().destroy();
		assertNull(mainAd.getTag());
		assertNull(showAd.getTag());
	}
}
