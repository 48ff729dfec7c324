/*
 * Presents a list screen as a Displayable that implements ChoiceGroupOps, with the interface's
 * methods marked @Override. Calls neither store nor read elements, selection, fonts or fit policy,
 * so a caller gets the same answer whatever order it makes them in. setTicker2, removeCommand2 and
 * setTitle2 carry a trailing 2 and no @Override, and they log under the names without the suffix.
 */
package app.lcdui;

import android.util.Log;

/**
 * Every method only logs and returns 0, false or null. No elements are kept, so size() stays 0
 * even after append or insert.
 */
public class List extends Displayable implements ChoiceGroupOps {
	/**
	 * Null, so comparing a command against NO_COMMAND is the same as a null check.
	 */
	public static final Command NO_COMMAND = null;

	/**
	 * listType is neither checked nor kept, so any int is accepted without an exception.
	 */
	public List(String title, int listType) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  javax/microedition/lcdui/List(java.lang.String p0, int p1)");
	}

	/**
	 * Neither array is read, so null arrays or arrays of unequal length pass without error and add
	 * no elements.
	 */
	public List(String title, int listType, String stringElements[], Image imageElements[]) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  javax/microedition/lcdui/List(java.lang.String p0, int p1, java.lang.String[] p2, javax.microedition.lcdui.Image[] p3)");
	}

	@Override
	public int append(String stringPart, Image imagePart) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  append(java.lang.String p0, javax.microedition.lcdui.Image p1)");
		return 0;
	}

	@Override
	public void setFont(int elementNum, Font font) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setFont(int p0, javax.microedition.lcdui.Font p1)");
	}

	@Override
	public void insert(int elementNum, String stringPart, Image imagePart) {
		// elementNum is not range-checked, so an index past size() raises nothing.
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  insert(int p0, java.lang.String p1, javax.microedition.lcdui.Image p2)");
	}

	public void setTicker2(Ticker ticker) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setTicker(javax.microedition.lcdui.Ticker p0)");
	}

	@Override
	public int getSelectedFlags(boolean selectedArray[]) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  getSelectedFlags(boolean[] p0)");
		return 0;
	}

	@Override
	public void set(int elementNum, String stringPart, Image imagePart) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  set(int p0, java.lang.String p1, javax.microedition.lcdui.Image p2)");
	}

	public void removeCommand2(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  removeCommand(javax.microedition.lcdui.Command p0)");
	}

	public void setTitle2(String title) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setTitle(java.lang.String p0)");
	}

	@Override
	public void setSelectedFlags(boolean selectedArray[]) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setSelectedFlags(boolean[] p0)");
	}

	@Override
	public Image getImage(int elementNum) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  getImage(int p0)");
		return null;
	}

	@Override
	public boolean isSelected(int elementNum) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  isSelected(int p0)");
		return false;
	}

	@Override
	public void setFitPolicy(int fitPolicy) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setFitPolicy(int p0)");
	}

	@Override
	public Font getFont(int elementNum) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  getFont(int p0)");
		return null;
	}

	public void setSelectCommand(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setSelectCommand(javax.microedition.lcdui.Command p0)");
	}

	@Override
	public void delete(int index) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  delete(int p0)");
	}

	@Override
	public String getString(int elementNum) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  getString(int p0)");
		return null;
	}

	@Override
	public void deleteAll() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  deleteAll()");
	}

	@Override
	public int getSelectedIndex() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  getSelectedIndex()");
		return 0;
	}

	@Override
	public int getFitPolicy() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  getFitPolicy()");
		return 0;
	}

	@Override
	public void setSelectedIndex(int elementNum, boolean selected) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  setSelectedIndex(int p0, boolean p1)");
	}

	@Override
	public int size() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/List :: public  size()");
		return 0;
	}
}
