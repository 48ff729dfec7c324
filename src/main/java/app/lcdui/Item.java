/*
 * Abstract base for the form items here (ImageItem, Spacer, StringItem, TextField), holding the
 * appearance and layout constants they share. Most layout values are single bits that callers OR
 * together. Each setter only logs, so nothing set is stored, and each getter returns 0 or null
 * regardless of earlier calls.
 */
package app.lcdui;

import android.util.Log;

public abstract class Item {
	public static final int APPEARANCE_BUTTON = 1;

	public static final int APPEARANCE_HYPERLINK = 2;

	public static final int APPEARANCE_HYPERLINK_VISITED = 3;

	public static final int APPEARANCE_PLAIN = 0;

	/**
	 * 16384 is 1<<14, the highest bit among these layout flags.
	 */
	public static final int LAYOUT_2 = 16384;

	/**
	 * 32 is 1<<5; together with LAYOUT_TOP (16, which is 1<<4) it makes LAYOUT_VCENTER.
	 */
	public static final int LAYOUT_BOTTOM = 32;

	/**
	 * 0 sets no bit, so ORing it with other flags adds nothing.
	 */
	public static final int LAYOUT_DEFAULT = 0;

	public static final int LAYOUT_EXPAND = 2048;

	/**
	 * LEFT 1 and RIGHT 2 take the two lowest bits.
	 */
	public static final int LAYOUT_LEFT = 1;

	public static final int LAYOUT_NEWLINE_AFTER = 512;

	/**
	 * 256 is 1<<8 and NEWLINE_AFTER 512 is 1<<9, so LAYOUT_TOP | LAYOUT_NEWLINE_AFTER is 16 + 512
	 * = 528 with no overlap.
	 */
	public static final int LAYOUT_NEWLINE_BEFORE = 256;

	public static final int LAYOUT_RIGHT = 2;

	/**
	 * SHRINK 1024 is 1<<10, EXPAND 2048 is 1<<11, VSHRINK 4096 is 1<<12 and VEXPAND 8192 is 1<<13.
	 */
	public static final int LAYOUT_SHRINK = 1024;

	public static final int LAYOUT_TOP = 16;

	/**
	 * 48 is 16 | 32, with both LAYOUT_TOP and LAYOUT_BOTTOM set, so the test (layout & LAYOUT_TOP)
	 * != 0 is also true for a vcenter layout.
	 */
	public static final int LAYOUT_VCENTER = 48;

	public static final int LAYOUT_VEXPAND = 8192;

	public static final int LAYOUT_VSHRINK = 4096;

	public void setItemCommandListener(ItemCommandListener listener) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  setItemCommandListener(javax.microedition.lcdui.ItemCommandListener p0)");
	}

	public void addCommand(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  addCommand(javax.microedition.lcdui.Command p0)");
	}

	public void setPreferredSize(int width, int height) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  setPreferredSize(int p0, int p1)");
	}

	public void removeCommand(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  removeCommand(javax.microedition.lcdui.Command p0)");
	}

	public void setLabel(String label) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  setLabel(java.lang.String p0)");
	}

	public void setDefaultCommand(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  setDefaultCommand(javax.microedition.lcdui.Command p0)");
	}

	/**
	 * The layout is not stored; getLayout then gives 0 (LAYOUT_DEFAULT).
	 */
	public void setLayout(int layout) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  setLayout(int p0)");
	}

	/**
	 * Both minimum sizes report 0 for every item, because no size is stored.
	 */
	public int getMinimumHeight() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  getMinimumHeight()");
		return 0;
	}

	public int getMinimumWidth() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  getMinimumWidth()");
		return 0;
	}

	public int getLayout() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  getLayout()");
		return 0;
	}

	public int getPreferredWidth() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  getPreferredWidth()");
		return 0;
	}

	public int getPreferredHeight() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  getPreferredHeight()");
		return 0;
	}

	/**
	 * Logs only; no listener is told of the change.
	 */
	public void notifyStateChanged() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  notifyStateChanged()");
	}

	public String getLabel() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Item :: public  getLabel()");
		return null;
	}
}
