/*
 * Shows the time elapsed since the birth moment stored through GlobalVars, refreshed every 100 ms.
 * onCreate formats that moment into the header button in German or English style and starts a
 * Timer. Each tick hops to the UI thread through TimerMethod and Timer_Tick, and updateTime
 * recomputes years, months, weeks, days, hours, minutes and seconds against the current Calendar.
 * onDestroy cancels the timer. The back key, the back button and the header button all return
 * through goBack, which starts a new BornXActivity and finishes this one.
 */
package com.dralalix.bornx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BornXShow extends Activity {
	/**
	 * Created in onCreate and cancelled in onDestroy; until then it keeps posting ticks.
	 */
	private Timer myTimer;
	private String testLang;
	private String testLangDE;
	private static String myLang;
	private static String myLangDE;
	private TextView mShowYear;
	private TextView mShowWeek;
	private TextView mShowMonth;
	private TextView mShowDay;
	private TextView mShowHour;
	private TextView mShowMinute;
	private TextView mShowSeconds;
	private Button buttonInfo;
	private AdView adView;
	/**
	 * Header button that shows the formatted birth moment; clicking it goes back like the back
	 * button.
	 */
	private Button showInfo;
	private Button buttonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);

		mShowYear = (TextView) findViewById(R.id.valueYears);
		mShowWeek = (TextView) findViewById(R.id.valueWeek);
		mShowMonth = (TextView) findViewById(R.id.valueMonth);
		mShowDay = (TextView) findViewById(R.id.valueDays);
		mShowHour = (TextView) findViewById(R.id.valueHours);
		mShowMinute = (TextView) findViewById(R.id.valueMinutes);
		mShowSeconds = (TextView) findViewById(R.id.valueSeconds);
		showInfo = (Button) findViewById(R.id.showInfo);
		buttonInfo = (Button) findViewById(R.id.buttonInfoShow);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		adView = (AdView) findViewById(R.id.adViewShow);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// Timer runs on its own thread, first right away and then every 100 ms until onDestroy.
		// TimerMethod moves each tick onto the UI thread before any view is touched.
		myTimer = new Timer();
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}

		}, 0, 100);

		// add a click listener to the button
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		// add a click listener to the button
		showInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		// add a click listener to the button
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openInfo();
			}
		});

		testLang = getString(R.string.dayheader);
		testLangDE = getString(R.string.testString);
		if (testLang == testLangDE) {
			myLang = "de";
		} else {
			myLang = "en";
		}
		// Both are literals, so the identity check below distinguishes "de" from "en".
		myLangDE = "de"; // hardcoded to compare

		int mGotYear;
		int mGotMonth;
		int mGotDay;
		int mGotHour;
		int mGotMinute;

		mGotYear = GlobalVars.getYear();
		// Adding 1 turns the zero-based month into 1..12 for display only; updateTime reads the
		// raw value again.
		mGotMonth = GlobalVars.getMonth() + 1;
		mGotDay = GlobalVars.getDay();
		mGotHour = GlobalVars.getHour();
		mGotMinute = GlobalVars.getMinute();

		String bYear = mGotYear + "";
		String bMonth = mGotMonth + "";
		String bDay = mGotDay + "";
		String bHour = mGotHour + "";
		String bMinute = mGotMinute + "";
		String infoText;

		if (mGotMonth < 10) // no leading zero, so we add it for the message
		{
			bMonth = "0" + mGotMonth;
		}
		if (mGotDay < 10) // no leading zero, so we add it for the message
		{
			bDay = "0" + mGotDay;
		}
		if (mGotHour < 10) // no leading zero, so we add it for the message
		{
			bHour = "0" + mGotHour;
		}
		if (mGotMinute < 10) // no leading zero, so we add it for the message
		{
			bMinute = "0" + mGotMinute;
		}

		// switch according to current language
		if (myLang == myLangDE) {
			// Example: 5 March 2001 at 9:07 becomes "05.03.2001  |  09:07 Uhr".
			infoText = bDay + "." + bMonth + "." + bYear + "  |  " + bHour
					+ ":" + bMinute + " Uhr";
		} else {
			String appendUnit;
			// Hours 12..23 take the PM unit; 13..23 become 1..11, and the padding above is replaced.
			// Example: 14 gives "2".
			if (mGotHour >= 12) {
				bHour = (mGotHour > 12 ? mGotHour - 12 : mGotHour) + "";
				appendUnit = getString(R.string.unitClockPM);
			} else {
				// Hours 0..11 keep their zero padding, e.g. 9 stays "09" with the AM unit.
				appendUnit = getString(R.string.unitClockAM);
			}
			infoText = bDay + "-" + bMonth + "-" + bYear + "  |  " + bHour
					+ ":" + bMinute + " " + appendUnit;
		}

		showInfo.setText(infoText);

	}

	@Override
	public void onDestroy() {
		// The timer is stopped before the ad view is released and the activity is torn down.
		myTimer.cancel();
		adView.destroy();
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// do nothing
	}

	public void openInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View myView = inflater.inflate(R.layout.info, null);

		builder.setTitle(R.string.title_info);
		builder.setView(myView);

		Button sendFeedback = (Button) myView.findViewById(R.id.feedbackButton);
		Button devButton = (Button) myView.findViewById(R.id.devButton);

		sendFeedback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.feedback_link)));
				startActivity(intent);

			}

		});

		devButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://m.devstudio.example"));
				startActivity(intent);

			}

		});

		builder.setPositiveButton(R.string.info_exit,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Same hex MD5 helper as in the start screen: 32 lowercase hex characters, or an empty string
	 * if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	}

	/**
	 * The new BornXActivity reseeds GlobalVars with the current moment in its onCreate.
	 */
	public void goBack() {
		Intent mainActivity = new Intent(this, BornXActivity.class);
		startActivity(mainActivity);
		overridePendingTransition(R.layout.push_right_in,
				R.layout.push_right_out);
		finish();
	}

	/**
	 * Runs on the UI thread because TimerMethod hands it to runOnUiThread.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			updateTime();
		}
	};

	/**
	 * Each figure except months comes from one difference in whole seconds between two local-time
	 * Dates. Months are counted from calendar fields: whole years times 12 plus nowMonthf.
	 */
	private void updateTime() {

		int mGotYear;
		int mGotMonth;
		int mGotDay;
		// The birth moment has no seconds, so the seconds counter is measured from the start of
		// the picked minute.
		final int mGotSeconds = 0;
		int mGotHour;
		int mGotMinute;

		mGotYear = GlobalVars.getYear();
		mGotMonth = GlobalVars.getMonth();
		mGotDay = GlobalVars.getDay();
		mGotHour = GlobalVars.getHour();
		mGotMinute = GlobalVars.getMinute();

		int nowYear;
		int nowDay;
		int nowHour;
		int nowMinute;
		int nowSeconds;
		int nowMonth;

		Calendar nowCalendar = Calendar.getInstance();

		nowYear = nowCalendar.get(Calendar.YEAR);
		nowMonth = nowCalendar.get(Calendar.MONTH);
		nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
		nowMinute = nowCalendar.get(Calendar.MINUTE);
		nowSeconds = nowCalendar.get(Calendar.SECOND);

		int nowMonthf = 0;

		// Different months: nowMonthf counts months back to the last birth-month mark, minus one
		// if the birth day has not yet come. Example: born month 2 day 10, now month 5 day 5 gives
		// 3 − 1 = 2. Born month 10, now month 2, on or after the day, gives 12 + 2 − 10 = 4.
		if (nowMonth != mGotMonth) {
			if (mGotMonth < nowMonth)
			{
				nowMonthf = nowMonth - mGotMonth;
				if (nowDay < mGotDay) {
					nowMonthf = nowMonthf - 1;
				}
			} else
			{
				nowMonthf = 12 + nowMonth - mGotMonth;
				if (nowDay < mGotDay) {
					nowMonthf = nowMonthf - 1;
				}
			}

		} else // same month
		{
			// Same month in a later year gives 11 before the birth day and 12 on or after it; in
			// the same year it stays 0.
			if (nowDay < mGotDay) {
				if (nowYear != mGotYear) // not the same year
				{
					nowMonthf = 12 - 1;
				}
			} else if (nowDay == mGotDay) {
				if (nowYear != mGotYear) // not the same year
				{
					nowMonthf = 12;
				}
			} else {
				if (nowYear != mGotYear) // not the same year
				{
					nowMonthf = 12;
				}
			}
		}

		Date BDate = new Date();
		// Day 1 first, so that today's day cannot roll the birth year or month over.
		BDate.setDate(1);
		// Date years count from 1900 and months from 0, matching the Calendar fields.
		BDate.setYear(mGotYear - 1900);
		BDate.setMonth(mGotMonth);
		BDate.setDate(mGotDay);
		BDate.setHours(mGotHour);
		BDate.setMinutes(mGotMinute);
		BDate.setSeconds(mGotSeconds);

		Date CDate = new Date();
		CDate.setYear(nowYear - 1900);
		CDate.setMonth(nowMonth);
		CDate.setDate(nowDay);
		CDate.setHours(nowHour);
		CDate.setMinutes(nowMinute);
		CDate.setSeconds(nowSeconds);

		// Dividing by 1000 drops milliseconds, so time is whole seconds and every later unit
		// derives from it.
		long curTime = CDate.getTime() / 1000;
		long BirTime = BDate.getTime() / 1000;
		long time = curTime - BirTime;

		double fYears = 0;
		double fWeeks = 0;
		double fDays = 0;
		double fHours = 0;
		double fMinutes = 0;
		// 365.25 days are used as an average year. Example: 315576000 s is 3652.5 days, which
		// gives exactly 10.0 years.
		fYears = ((((time / 60.0) / 60.0) / 24.0) / 365.25);
		fWeeks = (((time / 60.0) / 60.0) / 24.0) / 7.0;
		fDays = ((time / 60.0) / 60.0) / 24.0;
		fHours = (time / 60.0) / 60.0;
		fMinutes = time / 60.0;

		int finalYears = (int) fYears;

		// On the birthday itself the calendar year difference replaces the averaged quotient, e.g.
		// 2010 − 2000 gives 10 regardless of leap days.
		if (mGotDay == nowDay && mGotMonth == nowMonth) {
			finalYears = nowYear - mGotYear;
		}

		int tFY = finalYears;
		// In the birth month on or after the birth day nowMonthf is 12, so one year is removed to
		// avoid counting it twice. Example: born 15 May 2000, now 20 May 2010: fYears 10, tFY 9,
		// months 9 * 12 + 12 = 120. Before the day (nowMonthf 11) the years do not hold it yet.
		if (finalYears > 0 && mGotMonth == nowMonth && nowDay >= mGotDay) {
			tFY = finalYears - 1;
		}

		long finalMonth = 0;
		int finalWeeks = 0;
		int finalDays = 0;
		int finalHours = 0;
		int finalMinutes = 0;
		long finalSeconds = 0;
		// Example: born 10 March 2000, now 5 June 2010: finalYears 10, the months differ so tFY is
		// 10, nowMonthf is 2, and the total is 122.
		finalMonth = tFY * 12 + nowMonthf;

		finalWeeks = (int) fWeeks;
		finalDays = (int) fDays;
		finalHours = (int) fHours;
		finalMinutes = (int) fMinutes;
		// time is already whole seconds, so rounding its double leaves the same count.
		finalSeconds = Math.round((double) time);

		// A StringBuilder is a CharSequence, so setText takes it directly.
		mShowYear.setText(new StringBuilder().append(finalYears));
		mShowMonth.setText(new StringBuilder().append(finalMonth));
		mShowWeek.setText(new StringBuilder().append(finalWeeks));
		mShowDay.setText(new StringBuilder().append(finalDays));
		mShowHour.setText(new StringBuilder().append(finalHours));
		mShowMinute.setText(new StringBuilder().append(finalMinutes));
		mShowSeconds.setText(new StringBuilder().append(finalSeconds));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first goes through goBack, and the key event then still reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the Timer's thread; runOnUiThread queues Timer_Tick on the main thread, where the
	 * views may be changed.
	 */
	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

}
