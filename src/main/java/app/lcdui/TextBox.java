/*
 * Declares a full-screen text editor as a Displayable. Every edit call logs and leaves no content
 * behind. After any sequence of setString, insert, delete or setChars, getString is null and size,
 * getCaretPosition and getMaxSize stay 0. setTicker2 and setTitle2 carry a trailing 2 and log
 * under the names without it.
 */
package app.lcdui;

import android.util.Log;

public class TextBox extends Displayable {
	/**
	 * maxSize and constraints are neither checked nor stored. getMaxSize and getConstraints
	 * return 0 regardless.
	 */
	public TextBox(String title, String text, int maxSize, int constraints) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  javax/microedition/lcdui/TextBox(java.lang.String p0, java.lang.String p1, int p2, int p3)");
	}

	/**
	 * data is not written, and the return of 0 says no characters were copied, so callers reading
	 * data get only what was already in it.
	 */
	public int getChars(char data[]) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  getChars(char[] p0)");
		return 0;
	}

	public void setTicker2(Ticker ticker) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setTicker(javax.microedition.lcdui.Ticker p0)");
	}

	/**
	 * offset, length and position are not range-checked, so out-of-bounds values raise no
	 * exception.
	 */
	public void insert(char data[], int offset, int length, int position) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  insert(char[] p0, int p1, int p2, int p3)");
	}

	public void delete(int offset, int length) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  delete(int p0, int p1)");
	}

	public void setChars(char data[], int offset, int length) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setChars(char[] p0, int p1, int p2)");
	}

	public void setTitle2(String title) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setTitle(java.lang.String p0)");
	}

	public void setInitialInputMode(String characterSubset) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setInitialInputMode(java.lang.String p0)");
	}

	/**
	 * Returns 0 rather than the size granted, and getMaxSize still returns 0 afterwards.
	 */
	public int setMaxSize(int maxSize) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setMaxSize(int p0)");
		return 0;
	}

	public void setConstraints(int constraints) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setConstraints(int p0)");
	}

	public void insert(String src, int position) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  insert(java.lang.String p0, int p1)");
	}

	/**
	 * Returns null, not an empty string, so calling length() on the result throws
	 * NullPointerException.
	 */
	public String getString() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  getString()");
		return null;
	}

	public int getMaxSize() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  getMaxSize()");
		return 0;
	}

	public int getCaretPosition() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  getCaretPosition()");
		return 0;
	}

	public int getConstraints() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  getConstraints()");
		return 0;
	}

	public void setString(String text) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  setString(java.lang.String p0)");
	}

	/**
	 * Returns 0 even after setString with non-empty text.
	 */
	public int size() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextBox :: public  size()");
		return 0;
	}
}
