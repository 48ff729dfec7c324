/*
 * Presents the choice-group API of ChoiceGroupOps on top of Item, but each constructor and method
 * here only writes an error line to the Android log under the tag "Android Wrapper" and keeps no
 * state. Getters hand back fixed defaults (0, false or null), so nothing passed to append, insert,
 * set or the selection and font methods can be read back. Calls may come in any order, since none
 * of them has an effect beyond the log line.
 */
package app.lcdui;

public class ChoiceGroup extends Item implements ChoiceGroupOps
{

	/**
	 * Neither the label nor choiceType is stored, so the object starts with no elements and no
	 * selection mode.
	 */
	public ChoiceGroup( String label, int choiceType)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  javax/microedition/lcdui/ChoiceGroup(java.lang.String p0, int p1)");

	}

	/**
	 * The string and image arrays are not read, so a group built with three strings still reports
	 * size() 0 afterwards.
	 */
	public ChoiceGroup( String label, int choiceType, java.lang.String[] stringElements, app.lcdui.Image[] imageElements)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  javax/microedition/lcdui/ChoiceGroup(java.lang.String p0, int p1, java.lang.String[] p2, javax.microedition.lcdui.Image[] p3)");

	}

	/**
	 * Returns 0 on every call, so the index a caller gets back never grows: two appends both
	 * report index 0, and getString(0) still returns null.
	 */
	@Override
	public int append( java.lang.String stringPart, app.lcdui.Image imagePart)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  append(java.lang.String p0, javax.microedition.lcdui.Image p1)");

		return 0;
	}

	@Override
	public void setFont( int elementNum, app.lcdui.Font font)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  setFont(int p0, javax.microedition.lcdui.Font p1)");

	}

	@Override
	public void insert( int elementNum, java.lang.String stringPart, app.lcdui.Image imagePart)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  insert(int p0, java.lang.String p1, javax.microedition.lcdui.Image p2)");

	}

	/**
	 * The passed array is left untouched and the selected count comes back as 0, so a caller
	 * reading selectedArray afterwards sees whatever it held before the call.
	 */
	@Override
	public int getSelectedFlags( boolean[] selectedArray)
	{
		android.util.Log.e(
				"Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  getSelectedFlags(boolean[] p0)");

		return 0;
	}

	@Override
	public void set( int elementNum, java.lang.String stringPart, app.lcdui.Image imagePart)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  set(int p0, java.lang.String p1, javax.microedition.lcdui.Image p2)");

	}

	@Override
	public void setSelectedFlags( boolean[] selectedArray)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  setSelectedFlags(boolean[] p0)");

	}

	@Override
	public app.lcdui.Image getImage( int elementNum)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  getImage(int p0)");

		return null;
	}

	/**
	 * Returns false for every index, including indexes outside any range, since no bounds are
	 * checked.
	 */
	@Override
	public boolean isSelected( int elementNum)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  isSelected(int p0)");

		return false;
	}

	@Override
	public void setFitPolicy( int fitPolicy)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  setFitPolicy(int p0)");

	}

	@Override
	public app.lcdui.Font getFont( int elementNum)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  getFont(int p0)");

		return null;
	}

	@Override
	public void delete( int elementNum)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  delete(int p0)");

	}

	@Override
	public java.lang.String getString( int elementNum)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  getString(int p0)");

		return null;
	}

	@Override
	public void deleteAll()
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  deleteAll()");

	}

	/**
	 * Returns 0 whatever was passed to setSelectedIndex or setSelectedFlags before.
	 */
	@Override
	public int getSelectedIndex()
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  getSelectedIndex()");

		return 0;
	}

	@Override
	public int getFitPolicy()
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  getFitPolicy()");

		return 0;
	}

	@Override
	public void setSelectedIndex( int elementNum, boolean selected)
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  setSelectedIndex(int p0, boolean p1)");

	}

	/**
	 * Always 0, so a loop from 0 to size() over the elements runs zero times.
	 */
	@Override
	public int size()
	{
		android.util.Log.e("Android Wrapper",
				"Not Implemented! javax/microedition/lcdui/ChoiceGroup :: public  size()");

		return 0;
	}
}
