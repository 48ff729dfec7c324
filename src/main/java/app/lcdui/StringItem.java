/*
 * Declares a text form item with a label, a font and an appearance mode. No value passed in is
 * stored, so after any setter getText and getFont return null and getAppearanceMode returns 0.
 */
package app.lcdui;

import android.util.Log;

public class StringItem extends Item {
	public StringItem(String label, String text) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  javax/microedition/lcdui/StringItem(java.lang.String p0, java.lang.String p1)");
	}

	/**
	 * appearanceMode is not validated, so out-of-range values raise no exception.
	 */
	public StringItem(String label, String text, int appearanceMode) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  javax/microedition/lcdui/StringItem(java.lang.String p0, java.lang.String p1, int p2)");
	}

	public void setFont(Font font) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  setFont(javax.microedition.lcdui.Font p0)");
	}

	/**
	 * Overrides Item's version only to log under the StringItem name; the size is still not
	 * stored.
	 */
	@Override
	public void setPreferredSize(int width, int height) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  setPreferredSize(int p0, int p1)");
	}

	public String getText() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  getText()");
		return null;
	}

	public Font getFont() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  getFont()");
		return null;
	}

	public int getAppearanceMode() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  getAppearanceMode()");
		return 0;
	}

	public void setText(String text) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/StringItem :: public  setText(java.lang.String p0)");
	}
}
