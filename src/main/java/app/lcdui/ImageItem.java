/*
 * Declares an image form item on top of Item. The static appearance and newline constants repeat
 * Item's names with the same values, so ImageItem.LAYOUT_NEWLINE_AFTER and
 * Item.LAYOUT_NEWLINE_AFTER are both 512. No image, alt text or layout is stored: the setters log,
 * getImage and getAltText return null, and the int getters return 0.
 */
package app.lcdui;

import android.util.Log;

public class ImageItem extends Item {
	public static final int APPEARANCE_BUTTON = 1;

	public static final int APPEARANCE_HYPERLINK = 2;

	public static final int APPEARANCE_HYPERLINK_VISITED = 3;

	public static final int APPEARANCE_PLAIN = 0;

	public static final int LAYOUT_NEWLINE_AFTER = 512;

	public static final int LAYOUT_NEWLINE_BEFORE = 256;

	/**
	 * layout is dropped, so getLayout returns 0 even when a newline flag such as 256 was passed
	 * here.
	 */
	public ImageItem(String label, Image img, int layout, String altText) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  javax/microedition/lcdui/ImageItem(java.lang.String p0, javax.microedition.lcdui.Image p1, int p2, java.lang.String p3)");
	}

	public ImageItem(String label, Image img, int layout, String altText, int appearanceMode) {
		// The appearance mode is not checked or kept, so getAppearanceMode returns 0
		// (APPEARANCE_PLAIN).
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  javax/microedition/lcdui/ImageItem(java.lang.String p0, javax.microedition.lcdui.Image p1, int p2, java.lang.String p3, int p4)");
	}

	public void setImage(Image img) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  setImage(javax.microedition.lcdui.Image p0)");
	}

	public void setAltText(String text) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  setAltText(java.lang.String p0)");
	}

	/**
	 * Overrides Item.setLayout with the same effect: a log line under the ImageItem name and no
	 * stored value.
	 */
	@Override
	public void setLayout(int layout) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  setLayout(int p0)");
	}

	/**
	 * Returns null even right after setImage, so callers must handle a null image.
	 */
	public Image getImage() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  getImage()");
		return null;
	}

	public String getAltText() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  getAltText()");
		return null;
	}

	@Override
	public int getLayout() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  getLayout()");
		// 0 equals LAYOUT_DEFAULT, whatever setLayout was given.
		return 0;
	}

	public int getAppearanceMode() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/ImageItem :: public  getAppearanceMode()");
		return 0;
	}
}
