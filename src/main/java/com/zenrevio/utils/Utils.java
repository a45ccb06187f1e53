package com.zenrevio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared text and date helpers. Three date forms travel through the app: the display form
 * "MMM dd, yyyy" (in the language set in lang), the date picker form "d-M-yyyy" and the database
 * form "yyyy-MM-dd".
 */
public final class Utils {

	/** Language code of the display form. Set by the screens from the "default_language_code" pref. */
	public static String lang;

	private static final String DISPLAY = "MMM dd, yyyy";
	private static final String PICKER = "d-M-yyyy";
	private static final String DB = "yyyy-MM-dd";

	private Utils() {
	}

	// The display form is read and written in this locale, as MyTripsDetails parses it back.
	private static Locale displayLocale() {
		return (lang == null) ? Locale.US : new Locale(lang, "US");
	}

	// SimpleDateFormat parses leniently, so a day 0 (as in a picker's mindate) rolls back into
	// the month before instead of failing.
	private static String convert(String date, String from, Locale fromLocale, String to, Locale toLocale) throws ParseException {
		return new SimpleDateFormat(to, toLocale).format(new SimpleDateFormat(from, fromLocale).parse(date));
	}

	public static boolean isBlank(CharSequence str) {
		return str == null || str.toString().trim().length() == 0;
	}

	/** "2024-03-05" (or unpadded "2024-03-5") to the display form. Unparsable text comes back unchanged. */
	public static String formatfromDbdate(String date) {
		try {
			return convert(date, DB, Locale.US, DISPLAY, displayLocale());
		} catch (ParseException e) {
			return date;
		}
	}

	/** Display form to "yyyy-MM-dd". Unparsable text comes back unchanged. */
	public static String formattoDbdate(String date) {
		try {
			return convert(date, DISPLAY, displayLocale(), DB, Locale.US);
		} catch (ParseException e) {
			return date;
		}
	}

	/** Display form to the picker form "d-M-yyyy". Unparsable text comes back unchanged. */
	public static String formattodate(String date) {
		try {
			return convert(date, DISPLAY, displayLocale(), PICKER, Locale.US);
		} catch (ParseException e) {
			return date;
		}
	}

	/** Picker form "d-M-yyyy" to the display form. Unparsable text comes back unchanged. */
	public static String formatfromdate(String date) {
		try {
			return convert(date, PICKER, Locale.US, DISPLAY, displayLocale());
		} catch (ParseException e) {
			return date;
		}
	}

	/** The date of a trip being added, picker form to display form. */
	public static String formatfromdateAddTrips(String date) {
		return formatfromdate(date);
	}

	/** Display form plus the given number of years, in the picker form (a calendar's maxdate). */
	public static String addayear(String date, int years) throws ParseException {
		SimpleDateFormat in = new SimpleDateFormat(DISPLAY, displayLocale());
		Calendar cal = Calendar.getInstance();
		cal.setTime(in.parse(date));
		cal.add(Calendar.YEAR, years);
		return new SimpleDateFormat(PICKER, Locale.US).format(cal.getTime());
	}

	/** A display date before today becomes today's display date; others come back unchanged. */
	public static String comparedate(String date) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat(DISPLAY, displayLocale());
		Date given = df.parse(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (given.before(today.getTime()))
			return df.format(today.getTime());
		return date;
	}

	/** True when first is earlier than second, both "MM/dd/yyyy". */
	public static boolean dateLessthan(String first, String second) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		return df.parse(first).before(df.parse(second));
	}

	/** Departure date "M/d/yyyy" as "EEE, MMM dd" in the display language. Unparsable text comes back unchanged. */
	public static String notificationDetailsDate(String date) {
		try {
			return convert(date, "M/d/yyyy", Locale.US, "EEE, MMM dd", displayLocale());
		} catch (ParseException e) {
			return date;
		}
	}

	/** A formatted phone number with its dashes turned into spaces. */
	public static String removedash(String number) {
		return number.replace('-', ' ');
	}
}
