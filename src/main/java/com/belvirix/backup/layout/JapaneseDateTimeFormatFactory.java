/*
 * Formats timestamps with a Japanese date-time pattern built from localized unit characters. It
 * also removes placeholder tokens and unit characters from template strings.
 */
package com.belvirix.backup.layout;

import android.content.Context;
import android.util.Log;

import com.belvirix.backup.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class JapaneseDateTimeFormatFactory {

  private static Calendar dateTime = Calendar.getInstance();

  public static String getJapaneseDateTimeFormat(Context context, long date) {
    Log.d("JapaneseDateTimeFormatFactory", "geting Date Time string in Japanese format");
    dateTime.setTimeInMillis(date);
    // The pattern gives year, month and day, each followed by its unit character, then the full
    // weekday name and the am/pm marker, then the 12-hour hour and the minute with their unit
    // characters; Locale.JAPAN sets the language of names and markers.
    String JapaneseDateFormat = "yyyy" + 
    context.getString(R.string.japanese_year_char) + "MM" + context.getString(R.string.japanese_month_char) + "dd" +
    context.getString(R.string.japanese_day_char) + "EEEE a" + 
    "hh" + context.getString(R.string.japanese_hour_char) + "mm"  + context.getString(R.string.japanese_minute_char);
    SimpleDateFormat dateFormat = new SimpleDateFormat(JapaneseDateFormat, Locale.JAPAN);
    Date modifiedDate = new Date(date);
    return dateFormat.format(modifiedDate);
  }

  public static String trimVariable(Context context, String variable) {
    // replaceAll treats each argument as a regular expression, so the resource characters must not
    // be regex metacharacters.
    String temp = variable.replaceAll("%day,", "");
    temp = temp.replaceAll(context.getString(R.string.japanese_comma_char), "").replaceAll("%time", "");
    return temp.replaceAll(context.getString(R.string.japanese_hour_char), "").replaceAll(" ","");
  }
}
