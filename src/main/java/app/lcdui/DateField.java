/*
 * Offers the date-field API on Item with DATE, TIME and DATE_TIME mode codes, but each constructor
 * and method only writes an error line to the Android log.
 */
package app.lcdui;

/**
 * Keeps no date: getDate returns null even after setDate, and getInputMode returns 0.
 */
public class DateField extends Item
{

	/**
	 * Neither label nor mode is kept, so getInputMode does not reflect the mode given here.
	 */
	public  DateField( String label, int mode)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/DateField :: public  javax/microedition/lcdui/DateField(java.lang.String p0, int p1)");

	}

	/**
	 * The time zone is ignored as well.
	 */
	public  DateField( String label, int mode, java.util.TimeZone timeZone)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/DateField :: public  javax/microedition/lcdui/DateField(java.lang.String p0, int p1, java.util.TimeZone p2)");

	}

	public void setInputMode( int mode)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/DateField :: public  setInputMode(int p0)");

	}

	public java.util.Date getDate()
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/DateField :: public  getDate()");

		return null;
	}

	public int getInputMode()
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/DateField :: public  getInputMode()");

		return 0;
	}

	public void setDate( java.util.Date date)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/DateField :: public  setDate(java.util.Date p0)");

	}

	/**
	 * Mode codes 1 to 3, where DATE_TIME equals DATE | TIME.
	 */
	public static final int
		  DATE = 1;

	public static final int
		  TIME = 2;

	public static final int
		  DATE_TIME = 3;
}
