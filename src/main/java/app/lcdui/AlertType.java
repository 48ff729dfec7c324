/*
 * Every alert level constant is null, so INFO == ERROR holds, and playSound only logs and returns
 * false without playing a sound.
 */
package app.lcdui;

import android.util.Log;

public class AlertType {
	public static final AlertType INFO = null;

	public static final AlertType WARNING = null;

	public static final AlertType ERROR = null;

	public static final AlertType ALARM = null;

	public static final AlertType CONFIRMATION = null;

	/**
	 * Protected, so only subclasses can create instances, and it keeps no state.
	 */
	protected AlertType() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/AlertType :: protected  javax/microedition/lcdui/AlertType()");
	}

	public boolean playSound(Display display) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/AlertType :: public  playSound(javax.microedition.lcdui.Display p0)");
		return false;
	}
}
