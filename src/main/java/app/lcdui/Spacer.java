/*
 * Declares a blank form item whose minimum size is given at construction. Its overrides of
 * addCommand, setLabel and setDefaultCommand only log under the Spacer name.
 */
package app.lcdui;

import android.util.Log;

public class Spacer extends Item {
	/**
	 * Neither size is kept; the inherited getMinimumWidth and getMinimumHeight still return 0.
	 */
	public Spacer(int minWidth, int minHeight) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Spacer :: public  javax/microedition/lcdui/Spacer(int p0, int p1)");
	}

	@Override
	public void addCommand(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Spacer :: public  addCommand(javax.microedition.lcdui.Command p0)");
	}

	public void setMinimumSize(int width, int height) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Spacer :: public  setMinimumSize(int p0, int p1)");
	}

	@Override
	public void setLabel(String str) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Spacer :: public  setLabel(java.lang.String p0)");
	}

	@Override
	public void setDefaultCommand(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Spacer :: public  setDefaultCommand(javax.microedition.lcdui.Command p0)");
	}
}
