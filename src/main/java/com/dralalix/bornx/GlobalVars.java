package com.dralalix.bornx;

/**
 * The birth date and time picked on the main screen, shared with BornXShow. The month is 0-based
 * (January = 0), as DatePickerDialog and Calendar give it.
 */
public class GlobalVars {
	private static int year;
	private static int month;
	private static int day;
	private static int hour;
	private static int minute;
	private static String lang;
	private static String langDE;

	public static int getYear() {
		return year;
	}

	public static void setYear(int year) {
		GlobalVars.year = year;
	}

	public static int getMonth() {
		return month;
	}

	public static void setMonth(int month) {
		GlobalVars.month = month;
	}

	public static int getDay() {
		return day;
	}

	public static void setDay(int day) {
		GlobalVars.day = day;
	}

	public static int getHour() {
		return hour;
	}

	public static void setHour(int hour) {
		GlobalVars.hour = hour;
	}

	public static int getMinute() {
		return minute;
	}

	public static void setMinute(int minute) {
		GlobalVars.minute = minute;
	}

	public static void setLang(String lang) {
		GlobalVars.lang = lang;
	}

	public static void setLangDE(String langDE) {
		GlobalVars.langDE = langDE;
	}
}
