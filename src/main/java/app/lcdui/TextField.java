/*
 * Declares a text entry form item and its constraint constants. Input modes fit in the low 16 bits
 * (values 0 to 5), and the modifier flags are single bits from 1<<16 up, so a constraint is one
 * mode ORed with any of the flags. As in TextBox, its methods keep no text: getString is null and
 * the int getters return 0.
 */
package app.lcdui;

import android.util.Log;

public class TextField extends Item {
	public static final int ANY = 0;

	public static final int CONSTRAINT_INITIAL_CAPS_SENTENCE = 524288;

	public static final int CONSTRAINT_INITIAL_CAPS_WORD = 1048576;

	/**
	 * 65535 is 0xFFFF. Masking NUMERIC | CONSTRAINT_PASSWORD = 2 + 2097152 = 2097154 with it
	 * leaves 2, the mode alone, but this class never applies the mask itself.
	 */
	public static final int CONSTRAINT_MASK = 65535;

	public static final int CONSTRAINT_NON_PREDICTIVE = 262144;

	public static final int CONSTRAINT_PASSWORD = 2097152;

	public static final int CONSTRAINT_SENSITIVE = 131072;

	/**
	 * The flags run from 65536 (1<<16) here through 2097152 (1<<21) for PASSWORD, one bit each and
	 * all above CONSTRAINT_MASK.
	 */
	public static final int CONSTRAINT_UNEDITABLE = 65536;

	public static final int DECIMAL = 5;

	public static final int EMAILADDR = 1;

	public static final int NUMERIC = 2;

	public static final int PHONENUMBER = 3;

	public static final int URL = 4;

	/**
	 * maxSize and constraints are neither stored nor validated, so getMaxSize and getConstraints
	 * return 0 even after a constraint such as NUMERIC (2).
	 */
	public TextField(String label, String text, int maxSize, int constraints) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  javax/microedition/lcdui/TextField(java.lang.String p0, java.lang.String p1, int p2, int p3)");
	}

	public int getChars(char data[]) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  getChars(char[] p0)");
		return 0;
	}

	/**
	 * There is no bounds check on offset, length or position, so bad values do not throw.
	 */
	public void insert(char data[], int offset, int length, int position) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  insert(char[] p0, int p1, int p2, int p3)");
	}

	public void delete(int offset, int length) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  delete(int p0, int p1)");
	}

	public void setChars(char data[], int offset, int length) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  setChars(char[] p0, int p1, int p2)");
	}

	public void setInitialInputMode(String characterSubset) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  setInitialInputMode(java.lang.String p0)");
	}

	public int setMaxSize(int maxSize) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  setMaxSize(int p0)");
		return 0;
	}

	public void setConstraints(int constraints) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  setConstraints(int p0)");
	}

	public void insert(String src, int position) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  insert(java.lang.String p0, int p1)");
	}

	/**
	 * Returns null, not an empty string, whatever setString or insert received.
	 */
	public String getString() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  getString()");
		return null;
	}

	public int getMaxSize() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  getMaxSize()");
		return 0;
	}

	public int getCaretPosition() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  getCaretPosition()");
		return 0;
	}

	public int getConstraints() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  getConstraints()");
		return 0;
	}

	public void setString(String text) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  setString(java.lang.String p0)");
	}

	public int size() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/TextField :: public  size()");
		return 0;
	}
}
