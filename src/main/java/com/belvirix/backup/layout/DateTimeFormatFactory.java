package com.belvirix.backup.layout;

import android.content.Context;
import android.text.format.DateFormat;

import com.belvirix.backup.R;
import com.belvirix.text.StringUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Factory class for returning formated Date and Time
 * 
 */
public class DateTimeFormatFactory {

	private static Calendar dateTime = Calendar.getInstance();
	private static Logger logger = Logger.getLogger(DateTimeFormatFactory.class.getName());

	/**
	 * This method returns string of date and time including year, month,
	 * day, weekday and hour, minute with 12H or 24H 
	 * 
	 * @param context the context of the view
	 * @param date the time millisec 
	 * @param dateFormatOverwrite the string of pre set date time format   
	 * @return formated date time string
	 */
	public static String getJapaneseDateTimeFormat(Context context, 
			long date,
			String dateFormatOverwrite){
		logger.finest("geting Date Time string in Japanese format");
		
		
		dateTime.setTimeInMillis(date);
		String japaneseDateFormat;
		
		// A blank override selects the default pattern. Any other value is used verbatim as the
		// pattern, and still formats with Locale.JAPAN, so weekday names and the AM/PM marker come
		// out in Japanese.
		if(StringUtils.isBlank(dateFormatOverwrite) ) {
		//default format
		japaneseDateFormat = "yyyy" +
				context.getString(R.string.japanese_year_char) +  
				"MM" +
				context.getString(R.string.japanese_month_char) +  
				"dd" +
				context.getString(R.string.japanese_day_char) + 
				"EEEE a" + 
				getHourFormatInString(context) + 
				context.getString(R.string.japanese_hour_char) +  
				"mm" +
				context.getString(R.string.japanese_minute_char);
		
		}
		else {
			//overwritten date format
			japaneseDateFormat = dateFormatOverwrite;
		}
		

		//set the Japanese locale
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				japaneseDateFormat, 
				Locale.JAPAN);

		//format the date time
		Date modifiedDate = new Date(date);

		// java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it. The value is
		// formatted in the default time zone.
		return dateFormat.format(modifiedDate);

	}

	/**
	 * This method return year, month, day, weekday and hour, minute with 12H
	 * or 24H in Japanese date time format
	 * 
	 * that is accepted Samsung archive name limitation
	 * 
	 * 
	 * @param context the context of the view  
	 * @param date the time millisecond 
	 * @return modified date time string
	 */
	public static String getJapaneseDateTimeFormatForSamsung(Context context, 
			long date){
		// The pattern ends with the time pattern: "hh:mma" for the 12H setting or "HH:mm" for 24H.
		String japaneseDateFormat = "yyyy" +
				context.getString(R.string.japanese_year_char) +
				"MM" +
				context.getString(R.string.japanese_month_char) +
				"dd" +
				context.getString(R.string.japanese_day_char) +
				"EEEE " +
				getTimeFormat(context).toPattern();

		// The AM/PM marker only exists after formatting with Locale.JAPAN, so replaceAMPM must run
		// on the formatted output, not on the pattern.
		return replaceAMPM(context,
				getJapaneseDateTimeFormat(context, date, japaneseDateFormat));
	}

	/**
	 *  This method return the hour minute with 12H
	 * or 24H in Japanese date time format
	 * 
	 * that is accepted Samsung archive name limitation
	 * @param context the context of the view
	 * @param genTime the generated date in millisec
	 * @return modified date time string
	 */
	public static String getJapaneseTimeForSamsung(Context context, 
			long genTime) {
		logger.finest("geting Japanese Time Format for Samsung");

		String japaneseDateFormat = "";
		// For 15:07 under the 12H setting, "hh:mma" gives "03:07" plus the Japanese pm marker,
		// which becomes "03:07PM". Under 24H, "HH:mm" gives "15:07".
		japaneseDateFormat += (getHourFormatInString(context) + ":" + getMinuteFormatInString(context)) ;
		return replaceAMPM(context,
				getJapaneseDateTimeFormat(context,
						genTime,
						japaneseDateFormat));

	}

	/**
	 * Trims configurable variables that are not used for Japanese and
	 * traditional Chinese locales: "%day" followed by the comma char,
	 * the comma char, "%time", the hour char and spaces.
	 * For other locales the message is returned unchanged.
	 *  
	 * @param context the context of the view
	 * @param message the string to be trimmed
	 * @return trimmed locale dependent string without variable defined in trimVariable
	 */
	public static String trimVariable(Context context, 
			String message){
		String messageTemp = message;
		
		// This is exact Locale equality, so only ja, ja_JP, zh and zh_TW are trimmed. Other
		// variants are returned unchanged.
		if(Locale.getDefault().equals(Locale.JAPAN) ||
				Locale.getDefault().equals(Locale.JAPANESE) ||
				Locale.getDefault().equals(Locale.TAIWAN)   ||
				Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)){
			// This step must come before the comma removal, because no later step removes a bare
			// "%day". "%dayname" survives unless a comma follows it. The resource strings are
			// treated as regular expressions.
			String temp = messageTemp.replaceAll(
					"%day"+
							context.getString(R.string.japanese_comma_char),
							"");
			temp = temp.replaceAll(
					context.getString(R.string.japanese_comma_char),
					"");
			temp = temp.replaceAll("%time","");
			temp = temp.replaceAll(context.getString(R.string.japanese_hour_char),
					"");
			// This removes every space, including spaces in the surrounding message text.
			temp = temp.replaceAll(" ","");
		
			messageTemp = temp;
		}
		return messageTemp;
	}

	/**
	 * This method returns the hour:minute time format for the current locale,
	 * using 12H or 24H according to the system setting.
	 * 
	 * @param context the context of the view
	 * @return time format according to locale
	 */
	private static SimpleDateFormat getTimeFormat(Context context) {
		String stringDateFormat;
		
		stringDateFormat = getHourFormatInString(context);
		stringDateFormat += ":" + getMinuteFormatInString(context);

		// The AM/PM marker from "mma" is rendered in the default locale, not Japanese.
		return new SimpleDateFormat(stringDateFormat, Locale.getDefault());
	}
	
	/**
	 * This method returns formating string for 12/24H hour
	 * 
	 * @param context the context of the view
	 * @return "hh" for 12H or "HH" for 24h if user setup
	 */
	public static String getHourFormatInString(Context context){
		String stringDateFormat;
		// Time is based on Settings 12 / 24 Check
		String format = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);

		// check the setting 12/24 hr. 
		if (format != null && !format.equals("12")) {
			// if format is 24hr will return "HH"
			stringDateFormat = "HH";
		} else {
			// if format is 12hr will return "hh"
			stringDateFormat = "hh";
		}
		return stringDateFormat;
	}

	/**
	 * This method replaced the Japanese am/pm values
	 * with English values
	 * PM and AM
	 * 
	 * @param context the context of the view
	 * @param stingDateFormat the string of date time format for replace AMPM
	 * @return japanese format date time string with english am pm
	 */
	private static String replaceAMPM(Context context, 
			String stingDateFormat){
		// replaceAll treats the resource strings as regular expressions.
		String sting = stingDateFormat.replaceAll(
				context.getString(R.string.japanese_am), "AM");
		return sting.replaceAll(
				context.getString(R.string.japanese_pm), "PM");
	}

	/**
	 * This method returns pattern of minute with 12
	 * or 24H in Japanese date time format
	 * @param context the context of the view
	 * @return "mma" for 12H or "mm" for 24H
	 */
	private static String getMinuteFormatInString(Context context) {
		String stringDateFormat;

		String format = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);

		if (format != null && !format.equals("12")) {
			stringDateFormat = "mm";
		} else {
			// "mma" puts the marker right after the minutes with no space, as in "03:07PM".
			stringDateFormat = "mma";
		}
		return stringDateFormat;
	}


	/**
	 * This method returns string for the current locale.
	 * 
	 * For Japanese:
	 * the message is trimmed and %dayname is replaced by the full
	 * Japanese date time
	 * 
	 * For Korean:
	 * %day is replaced by a date in MMMM dd(Korean Day char)
	 * 
	 * For Traditional and Simple Chinese:
	 * the message is ignored and the full localised date time is returned
	 * 
	 * For other languages:
	 * the message string is used as a template populated with any % formatters:
	 * %day = day
	 * %time = time
	 * %dayname = name of the week
	 * 
	 * @param context the context of the view
	 * @param date the generated date time in long format
	 * @param locale the setup for certain locale 
	 * @param message the message for the date time string 
	 * @return full date time string with day, date of month, time according to certain device locale with message
	 */
	public static String getFullDateTimeFormatByLocaleByString(Context context, 
			long date, 
			Locale locale,
			String message){
		logger.finest("getFullDateTimeFormatByLocaleByString()");
		SimpleDateFormat simpleDateFormat;
		SimpleDateFormat dayNum;
		SimpleDateFormat timeNum;
		// These formats follow Locale.getDefault(), not the locale argument.
		dayNum = new SimpleDateFormat("EEEE", Locale.getDefault());
		simpleDateFormat = new SimpleDateFormat("d MMMM", Locale.getDefault());
		timeNum = getTimeFormat(context);

		logger.finest("Locale is " + Locale.getDefault());
		logger.finest("Localised is " + simpleDateFormat.toLocalizedPattern());

		String messageTemp = message;
		logger.finest("messageTemp set to: " + messageTemp);
		
		if(Locale.getDefault().equals(Locale.JAPAN) ||
				Locale.getDefault().equals(Locale.JAPANESE)) {
			logger.finest("Japanese locale detected return Full DateTime in Japanese format");
			// A null message throws here and in the Korean, Traditional Chinese and default
			// branches. Only Simplified Chinese tolerates null, because trimVariable returns it
			// unchanged.
			messageTemp = trimVariable(context, message);
			
			// replace is a literal match. The leading space separates the date from any text left
			// before "%dayname".
			messageTemp = messageTemp.replace("%dayname", " "+getJapaneseDateTimeFormat(context, date, null));
		}
		else if(Locale.getDefault().equals(Locale.KOREAN) ||
				Locale.getDefault().equals(Locale.KOREA)){

			logger.finest("KOREAN locale detected return Full DateTime in KOREAN format");
			SimpleDateFormat custom = new SimpleDateFormat("MMMM dd"+
					context.getString(R.string.korean_day_char), Locale.KOREAN);
			simpleDateFormat = custom;

			// "%dayname" must be replaced before "%day". "%day" is a prefix of it, so the other
			// order would leave "name" after the date, as in "3 June" followed by "name".
			messageTemp = messageTemp.replaceAll("%dayname",dayNum.format(date));
			messageTemp = messageTemp.replaceAll("%day",simpleDateFormat.format(date));
			messageTemp = messageTemp.replaceAll("%time", timeNum.format(date));

			logger.finest("returuning messageTemp: " + messageTemp);
		}
		else if (Locale.getDefault().equals(Locale.TAIWAN) ||
				Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
			logger.finest("TRADITIONAL_CHINESE locale detected return Full DateTime in TRADITIONAL_CHINESE format");
			trimVariable(context, message);

			// This uses the Japanese year, month, day and minute characters with a locale-specific
			// hour character. "ahh" always gives 12-hour time regardless of the 12/24 setting.
			String stringDateFormat = "yyyy" +
					context.getString(R.string.japanese_year_char) +
					"MM" +
					context.getString(R.string.japanese_month_char) +
					"dd" +
					context.getString(R.string.japanese_day_char) +
					"EEEE ahh" +
					context.getString(R.string.taiwanese_hour_char) +  
					"mm"+
					context.getString(R.string.japanese_minute_char);



			SimpleDateFormat df2 = new SimpleDateFormat(stringDateFormat,
					Locale.TRADITIONAL_CHINESE);

			// The message text does not reach the output; the result is the formatted date alone.
			messageTemp = df2.format(date);
		}
		else if (Locale.getDefault().equals(Locale.CHINA) ||
				Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
			logger.finest("SIMPLIFIED CHINESE locale detected return Full DateTime in SIMPLIFIED_CHINESE format");
			trimVariable(context, message);

			String stringDateFormat = "yyyy" +
					context.getString(R.string.japanese_year_char) +
					"MM" +
					context.getString(R.string.japanese_month_char) +
					"dd" +
					context.getString(R.string.japanese_day_char) +
					"EEEE ahh" +
					context.getString(R.string.chinese_hour_char) +  
					"mm"+
					context.getString(R.string.japanese_minute_char);



			SimpleDateFormat df2 = new SimpleDateFormat(stringDateFormat,
					Locale.SIMPLIFIED_CHINESE);

			messageTemp = df2.format(date);
		} else {
			logger.finest("return default Full DateTime format");
			
			messageTemp = messageTemp.replaceAll("%dayname",dayNum.format(date));
			messageTemp = messageTemp.replaceAll("%day",simpleDateFormat.format(date));
			messageTemp = messageTemp.replaceAll("%time", timeNum.format(date));

			logger.finest("returuning messageTemp: " + messageTemp);
		}
		
		return messageTemp;
	}

	/**
	 * This method returns string for the current locale.
	 * 
	 * For Japanese:
	 * returns the full Japanese date time
	 * 
	 * For Traditional Chinese:
	 * returns the full localised date with the time on a new line
	 * 
	 * For other languages:
	 * returns string in standard date format active on device
	 * @param context the context of the view
	 * @param date the generated date time in long format
	 * @param selectedLocale the selected locale value
	 * @return full date time string with day, date of month, time according to certain device locale
	 */
	public static String getFullDateTimeFormatByLocale(Context context, long date, Locale selectedLocale) {
		logger.finest("getFullDateTimeFormatByLocale() geting Date Time format");

		SimpleDateFormat df = getDefaultDateFormat(context, selectedLocale);
		Date modifiedDate;
		String dateTimeStringInFormat = null;
		

		// Korean and Simplified Chinese fall to the default branch. There
		// shouldUseSystemDateFormat is false, so they get "yyyy-MM-dd" plus the time.
		if(Locale.getDefault().equals(Locale.JAPAN) ||
				Locale.getDefault().equals(Locale.JAPANESE)) {
			logger.finest("Japanese locale detected return Full DateTime in Japanese format");
			
			dateTimeStringInFormat = getJapaneseDateTimeFormat(context, date, null);
		}

		else if (Locale.getDefault().equals(Locale.TAIWAN) ||
				Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
			logger.finest("TRADITIONAL_CHINESE locale detected return Full DateTime in TRADITIONAL_CHINESE format");
			// "\n" puts the time on a second line, and "ahh" is always 12-hour.
			String stringDateFormat = "yyyy" +
					context.getString(R.string.japanese_year_char) +
					"MM" +
					context.getString(R.string.japanese_month_char) +
					"dd" +
					context.getString(R.string.japanese_day_char) +
					"EEEE\nahh" +
					context.getString(R.string.taiwanese_hour_char) +  
					"mm"+
					context.getString(R.string.japanese_minute_char);



			df = new SimpleDateFormat(stringDateFormat,
					Locale.TRADITIONAL_CHINESE);
			//format the date time
			modifiedDate = new Date(date);
			dateTimeStringInFormat = df.format(modifiedDate);
		} else {
			logger.finest("return default Full DateTime format");
			//format the date time
			modifiedDate = new Date(date);
			dateTimeStringInFormat = df.format(modifiedDate);
		}
		return dateTimeStringInFormat;
	}

	/**
	 * This method returns string of the default date time format 24h or 12h
	 * @param context the context of the view
	 * @param selectedLocale the selected locale value 
	 * @return date time in SimpleDateFormat format
	 */
	public static SimpleDateFormat getDefaultDateFormat(Context context, Locale selectedLocale) {
		SimpleDateFormat df = null;
		String stringDateFormat = null;

		//get 12/24H format
		String format = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		// Both branches build the same pattern; the 12/24 choice is already made inside
		// getDefaultStringDateFormat.
		try {
			// 12h format
			if (format == null || format.equals("12")) {
				df = new SimpleDateFormat(getDefaultStringDateFormat(context, selectedLocale), Locale.getDefault());
			}
			else {
				// 24h format
				df = new SimpleDateFormat(getDefaultStringDateFormat(context, selectedLocale), Locale.getDefault());
			}
		} catch (IllegalArgumentException iae){
			// A system DATE_FORMAT with letters SimpleDateFormat rejects lands here, and the fixed
			// 24H pattern below is used instead.
			logger.warning(iae.getMessage());
			//some weird combination of date format and Locale
			stringDateFormat = "yyyy-MM-dd HH:mm";
			df = new SimpleDateFormat(stringDateFormat);
		}
		return df;
	}
	/**
	 * This method returns string of created date time format
	 * with year, month, day  
	 * 
	 * @param dateformat char array of date format with 3 variable
	 * 
	 * @return date format String
	 */
	public static String BuildDateTimeFormatString(char[] dateformat) {
		StringBuilder dateFormatString = new StringBuilder();
		// At least three characters are required; fewer throws ArrayIndexOutOfBoundsException. 'y'
		// expands to four letters and any other character to two. For example, {'d','M','y'} gives
		// "dd-MM-yyyy".
		for(int i = 0; i < 3; i++)
		{
			if (dateformat[i] == 'y') {
				dateFormatString.append(dateformat[i]);
				dateFormatString.append(dateformat[i]);
				dateFormatString.append(dateformat[i]);
				dateFormatString.append(dateformat[i]);
			}
			else	{
				dateFormatString.append(dateformat[i]);
				dateFormatString.append(dateformat[i]);
			}
			if ( i < 2 )	{
				dateFormatString.append("-");
			}

		}
		return dateFormatString.toString(); 
	}
	/**
	 * This method returns string of date format built from the
	 * device date format order
	 * 
	 * @param context the context of the view
	 * @return date format String
	 */
	public static String getDateFormat(Context context) {
		String dateFormatString;

		// The order comes from the device settings as characters such as 'd', 'M' and 'y'.
		char[] dateformat = DateFormat.getDateFormatOrder(context);

		dateFormatString = BuildDateTimeFormatString(dateformat);

		return dateFormatString; 
	}

	/**
	 * This method returns string in default system date format or default date time format
	 * @param context the context of the view
	 * @param selectedLocale the selected locale value
	 * @return date time string with hour minute symbol and am pm etc...
	 */
	
	public static String getDefaultStringDateFormat(Context context, Locale selectedLocale) {
		String stringDateFormat = null;
		//get 12/24H format
		String format = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		// Define dateFormat string
		String dateFormat = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.System.DATE_FORMAT);
		// 12h format
		
		if (format == null || format.equals("12")) {
			if (shouldUseSystemDateFormat()) {
				// When the system date format is unset or empty, it is built from the device
				// order. For example, order M,d,y under 12H gives "MM-dd-yyyy hh:mm a".
				if (dateFormat == null || dateFormat.equals("")) {
					stringDateFormat = getDateFormat(context);
					stringDateFormat += " hh:mm a";
				}
				else {
					// The system setting is used as a SimpleDateFormat pattern as-is. Invalid
					// letters surface as IllegalArgumentException in getDefaultDateFormat.
					stringDateFormat = dateFormat.concat(" hh:mm a");
				}
			}	
			else {
				stringDateFormat = "yyyy-MM-dd hh:mm a";
			}
		} else {
			// 24h format

			if (shouldUseSystemDateFormat()) {
				if (dateFormat == null || dateFormat.equals("")) {
					stringDateFormat = getDateFormat(context);
					stringDateFormat += " HH:mm";
				}
				else {
					stringDateFormat = dateFormat.concat(" HH:mm");
				}
			}
			else {
				stringDateFormat = "yyyy-MM-dd HH:mm";

			}
		}

		return stringDateFormat;
	}
	
	/**
	 * These CJK locales always get the fixed "yyyy-MM-dd" pattern. Matching is exact, so other
	 * variants such as zh_HK use the system format. The boxed result is unboxed at each call site.
	 */
	private static Boolean shouldUseSystemDateFormat() {
		if (Locale.getDefault().equals(Locale.TAIWAN)		|| 
				Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) ||
				Locale.getDefault().equals(Locale.KOREAN)              ||
				Locale.getDefault().equals(Locale.KOREA)               ||
				Locale.getDefault().equals(Locale.JAPAN)               ||
				Locale.getDefault().equals(Locale.JAPANESE)            || 
				Locale.getDefault().equals(Locale.CHINA)               ||
				Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) 
				{
				return false;
				} 
		else {
			return true;
		}
	}
	

}
