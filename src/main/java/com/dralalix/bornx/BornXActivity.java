/*
 * Runs the start screen where the user picks a birth date and time before moving on to the
 * elapsed-time screen. onCreate shows a splash image when more than three hours have passed since
 * the last launch, seeds the shared values behind the GlobalVars getters and setters with the
 * current moment, and wires the buttons. Each picker dialog writes its result to GlobalVars and
 * then reformats its button. Once both a date and a time have been confirmed, the footer slides in
 * and the scroll view's bottom margin grows. Its button starts BornXShow and finishes this
 * activity; BornXShow reads the same GlobalVars values.
 */
package com.dralalix.bornx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

public class BornXActivity extends Activity {
	private Button mPickDate;
	private Button mPickTime;
	/**
	 * The picked birth moment as copied back from GlobalVars. mmMonth stays zero-based, as
	 * Calendar and DatePicker give it, and onCreateDialog uses these fields as the pickers' first
	 * values.
	 */
	private int mmYear;
	private int mmMonth;
	private int mmDay;
	private int mmHour;
	private int mmMinute;
	/**
	 * Hour as printed on the time button: 1..12 outside German for hours 13..23, otherwise the
	 * same as mmHour.
	 */
	private int tempHour;
	private String mDayText;
	private String mMonthText;
	private String mHourText;
	private String mMinuteText;
	private DatePickerDialog mDatePickDialog;
	private TimePickerDialog mTimePickDialog;
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;
	static final int SHOW_DIALOG_ID = 2;
	/**
	 * mDateSet and mTimeSet are 0 until their dialog is confirmed and 1 afterwards;
	 * updateButtonShow shows the footer only when both are 1.
	 */
	private int mDateSet;
	private int mTimeSet;
	private Button mShow;
	private static String myLang;
	private static String myLangDE;
	private String testLang;
	private String testLangDE;
	private String appendUnit;
	private AdView adView;
	private ScrollView scrollMain;
	private LinearLayout showFooter;
	private TextView infoText;
	Animation animationUp;
	Animation animationHide;
	private Button buttonInfo;
	private ImageView startImage;
	public SharedPreferences prefs;
	/**
	 * Milliseconds of the previous launch, read from the "lastrun" preference. It is 0 when
	 * nothing is stored, so the first launch always exceeds the three-hour threshold.
	 */
	public long lastRun = 0;
	/**
	 * Scales the 60-unit bottom margin in updateScrollMargin. Densities missing from the switch
	 * keep 1.0.
	 */
	private double densMultiplier = 1.0;
	private boolean is24View = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// get the last run timestamp
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This value is read before the current time is stored at the commit below, so runDiff
		// measures the gap since the previous launch.
		lastRun = prefs.getLong("lastrun", 0);

		// Example: densityDpi 320 gives 2, so updateScrollMargin targets a margin of 120 pixels.
		switch (getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW: // 120
			densMultiplier = 1;
			break;
		case DisplayMetrics.DENSITY_DEFAULT: // 160
			densMultiplier = 1;
			break;
		case DisplayMetrics.DENSITY_TV: // 213
			densMultiplier = 1.5;
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			densMultiplier = 1.5;
			break;
		case DisplayMetrics.DENSITY_XHIGH: // 320
			densMultiplier = 2;
			break;
		case DisplayMetrics.DENSITY_XXHIGH: // 480
			densMultiplier = 3;
			break;
		}

		animationHide = AnimationUtils
				.loadAnimation(this, R.layout.animation_hide);
		animationUp = AnimationUtils.loadAnimation(this,
				R.layout.animation_slide_bt);

		startImage = (ImageView) findViewById(R.id.startImage);

		long nowRun = getCurrentDate();
		long runDiff = nowRun - lastRun;
		// commit writes synchronously; its boolean result is not checked.
		prefs.edit().putLong("lastrun", nowRun).commit();

		// Example: with lastRun 0, runDiff equals the full epoch time in milliseconds, far above
		// 10800000.
		if (runDiff > 10800000) // 3h
		{
			if (startImage.getVisibility() == View.GONE) {
				startImage.setVisibility(View.VISIBLE);
				startImage.bringToFront();
			}

			// The Handler is created on the thread running onCreate, so the hide step runs there
			// after 2500 ms. If the image is already gone by then, nothing happens.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (startImage.getVisibility() == View.VISIBLE) {
						startImage.setVisibility(View.GONE);
						startImage.startAnimation(animationHide);
					}
				}
			}, 2500);
		}

		// capture our View elements
		mPickDate = (Button) findViewById(R.id.pickDate);
		mPickTime = (Button) findViewById(R.id.pickTime);
		mShow = (Button) findViewById(R.id.buttonShow);
		showFooter = (LinearLayout) findViewById(R.id.footer);
		scrollMain = (ScrollView) findViewById(R.id.scrollMain);
		buttonInfo = (Button) findViewById(R.id.buttonInfo);
		infoText = (TextView) findViewById(R.id.infoText);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// add a click listener to the button
		mPickDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// add a click listener to the button
		mPickTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		// add a click listener to the button
		mShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startShow();
			}
		});

		// add a click listener to the button
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openInfo();
			}
		});

		// GLOBAL VARIABLES
		// get the current date
		final Calendar c = Calendar.getInstance();
		GlobalVars.setYear(c.get(Calendar.YEAR));
		GlobalVars.setMonth(c.get(Calendar.MONTH));
		GlobalVars.setDay(c.get(Calendar.DAY_OF_MONTH));
		GlobalVars.setHour(c.get(Calendar.HOUR_OF_DAY));
		GlobalVars.setMinute(c.get(Calendar.MINUTE));
		GlobalVars.setLang(Locale.getDefault().getLanguage());
		GlobalVars.setLangDE(Locale.GERMAN.getLanguage());

		// language
		testLang = getString(R.string.dayheader);
		testLangDE = getString(R.string.testString);
		if (testLang == testLangDE) {
			myLang = "de";
		} else {
			myLang = "en";
		}
		// myLang and myLangDE are both assigned string literals, so the identity checks with ==
		// and != below tell "de" apart from "en".
		myLangDE = "de"; // hardcoded to compare

		// display the current date

		mmYear = GlobalVars.getYear();
		mmMonth = GlobalVars.getMonth();
		mmDay = GlobalVars.getDay();
		mmHour = GlobalVars.getHour();
		mmMinute = GlobalVars.getMinute();

		// Outside German the time picker uses the 12-hour view.
		if (myLang != myLangDE) {
			is24View = false;
		} else {
			is24View = true;
		}

		mShow.setEnabled(true);
		// Both flags start at 0, so the footer stays hidden until each dialog has been confirmed.
		mDateSet = 0;
		mTimeSet = 0;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// do nothing
	}

	@Override
	public void onDestroy() {
		// The ad view is released before the activity's own teardown.
		adView.destroy();
		super.onDestroy();
	}

	private long getCurrentDate() {
		return System.currentTimeMillis();
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The values go into GlobalVars first and are then read back, so the fields and BornXShow
		// see the same date. monthOfYear is zero-based.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			GlobalVars.setYear(year);
			GlobalVars.setMonth(monthOfYear);
			GlobalVars.setDay(dayOfMonth);

			mmYear = GlobalVars.getYear();
			mmMonth = GlobalVars.getMonth();
			mmDay = GlobalVars.getDay();

			updateDisplayDate();
		}
	};

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// hourOfDay arrives as 0..23 in both picker modes.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			GlobalVars.setHour(hourOfDay);
			GlobalVars.setMinute(minute);

			mmHour = GlobalVars.getHour();
			mmMinute = GlobalVars.getMinute();

			updateDisplayTime();
		}
	};

	/**
	 * Hashes the platform-default bytes of s with MD5 and returns lowercase hex. Each byte is
	 * masked with 0xFF to give 0..255 and padded to two characters, so 16 bytes become 32
	 * characters; for example, byte 0x0A becomes "0a". It returns an empty string if MD5 is
	 * unavailable.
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
	 * Builds a new dialog from the info layout on each call. Both buttons open their link with an
	 * ACTION_VIEW intent, and the positive button only cancels the dialog.
	 */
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
	 * finish removes this screen, so BornXShow comes back here only through its goBack, which
	 * creates a new instance.
	 */
	public void startShow() {
		Intent showActivity = new Intent(this, BornXShow.class);
		startActivity(showActivity);
		overridePendingTransition(R.layout.push_left_in, R.layout.push_left_out);
		finish();

	}

	private void updateDisplayDate() {
		String dateString;

		// mmMonth is zero-based, so values below 9 are displayed months 1..9. Example: 8 gives "0"
		// + 9 = "09", while 9 gives "10".
		if (mmMonth < 9) {
			mMonthText = "0";
		} else {
			mMonthText = "";
		}

		if (mmDay < 10) {
			mDayText = "0";
		} else {
			mDayText = "";
		}

		// Example: 5 March 2001 (mmMonth 2) becomes "05-03-2001", or "05.03.2001" in German.
		if (myLang != myLangDE) {
			dateString = mDayText + mmDay + "-" + mMonthText + (mmMonth + 1)
					+ "-" + mmYear;
		} else {
			dateString = mDayText + mmDay + "." + mMonthText + (mmMonth + 1)
					+ "." + mmYear;
		}
		mPickDate.setText(dateString);
		mDateSet = 1;
		updateButtonShow();
	}

	private void updateDisplayTime() {

		if (myLang != myLangDE) {
			// Hours 12..23 take the PM unit, and 13..23 show as 1..11. Example: 14 becomes tempHour 2.
			if (mmHour >= 12) {
				tempHour = mmHour > 12 ? mmHour - 12 : mmHour;
				appendUnit = getString(R.string.unitClockPM);
			} else {
				tempHour = mmHour;
				appendUnit = getString(R.string.unitClockAM);
			}
		} else {
			// German keeps the 0..23 hour but still appends the unitClockAM string.
			tempHour = mmHour;
			appendUnit = getString(R.string.unitClockAM);
		}

		// The padding test looks at mmHour, while tempHour is the value printed. Example: 9 gives
		// "09", and 21 gives tempHour 9 with no zero, so "9".
		if (mmHour < 10) {
			mHourText = "0";
		} else {
			mHourText = "";
		}
		if (mmMinute < 10) {
			mMinuteText = "0";
		} else {
			mMinuteText = "";
		}

		String timeString = mHourText + tempHour + ":" + mMinuteText + mmMinute
				+ " " + getString(R.string.unitClock) + appendUnit;
		mPickTime.setText(timeString);
		mTimeSet = 1;
		updateButtonShow();
	}

	/**
	 * Animates the scroll view's bottom margin from 0 to 60 times densMultiplier over 200 ms; each
	 * frame sets target × interpolatedTime. Example: at multiplier 1.5 the target is 90, so
	 * halfway it is 45. The cast requires scrollMain to sit in a RelativeLayout.
	 */
	private void updateScrollMargin() {
		final double bMargin = 60 * densMultiplier;
		final int newBottomMargin = (int) bMargin;
		Animation scrollAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollMain
						.getLayoutParams();
				params.bottomMargin = (int) (newBottomMargin * interpolatedTime);
				scrollMain.setLayoutParams(params);
			}
		};

		scrollAnimation.setDuration(200);
		scrollMain.startAnimation(scrollAnimation);
	}

	private void updateButtonShow() {

		// This method is reached after each dialog confirm. With only one of the two set, the else
		// branch keeps the footer hidden.
		if (mDateSet == 1 && mTimeSet == 1) {
			infoText.setText(getString(R.string.infoText2));
			// The first reveal waits 200 ms, then slides the footer in and widens the margin. If
			// the footer is already visible, it is only kept visible, with no animation.
			if (showFooter.getVisibility() == View.GONE) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						showFooter.startAnimation(animationUp);
						showFooter.setVisibility(View.VISIBLE);
						updateScrollMargin();
					}
				}, 200);
			} else {
				showFooter.setVisibility(View.VISIBLE);
			}
		} else {
			infoText.setText(getString(R.string.infoText));
			showFooter.setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			mDatePickDialog = new DatePickerDialog(this, mDateSetListener,
					mmYear, mmMonth, mmDay);
			// With cancelable false, the back key does not dismiss the picker.
			mDatePickDialog.setCancelable(false);
			return mDatePickDialog;
		case TIME_DIALOG_ID:
			mTimePickDialog = new TimePickerDialog(this, mTimeSetListener,
					mmHour, mmMinute, is24View);
			mTimePickDialog.setCancelable(false);
			return mTimePickDialog;
		}

		// Any id other than the two pickers yields no dialog.
		return null;

	}
}
