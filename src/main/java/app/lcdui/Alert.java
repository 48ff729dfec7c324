/*
 * Wraps Android toasts behind an alert API. Alert(String) gets a context from a holder and shows
 * its text through one static Toast that every Alert instance shares. setTimeout and getTimeout
 * read and change that same Toast, so they act on whichever text was shown last. Until the first
 * Alert(String) runs the shared Toast is null, and the timeout methods then do nothing or fall
 * back to the default. The other members log an error line and keep no state.
 */
package app.lcdui;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Alert extends Displayable {
	public static final Command EMPTY_COMMAND = null;

	/**
	 * Being negative, -2 takes the cancel branch in setTimeout, so passing it hides the current
	 * toast.
	 */
	public static final int NO_TIMEOUT = -2;

	/**
	 * Static, so a second Alert(String) reuses the toast made by the first instead of stacking a
	 * new one.
	 */
	public static Toast toast;

	/**
	 * Keeps none of its arguments and touches no toast, so getTimeout afterwards reflects only
	 * earlier Alert(String) calls.
	 */
	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  javax/microedition/lcdui/Alert(java.lang.String p0, java.lang.String p1, javax.microedition.lcdui.Image p2, javax.microedition.lcdui.AlertType p3)");
	}

	// Shows the text as a toast, reusing one shared Toast instance
	public Alert(String toastText) {
		Context ctx = com.solsatra.android.util.ContextHolder.getContext();
		
		// Only the first call picks LENGTH_SHORT; later calls swap the text and keep any duration
		// that an earlier setTimeout set.
		if(toast == null)
			toast = Toast.makeText(ctx, toastText, Toast.LENGTH_SHORT);
		else
			toast.setText(toastText);
		
		toast.show();
	}

	public void setType(AlertType type) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  setType(javax.microedition.lcdui.AlertType p0)");
	}

	public void addCommand2(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  addCommand(javax.microedition.lcdui.Command p0)");
	}

	public void setCommandListener(CommandListener l) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  setCommandListener(javax.microedition.lcdui.CommandListener p0)");
	}

	public void setIndicator(Gauge indicator) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  setIndicator(javax.microedition.lcdui.Gauge p0)");
	}

	public void removeCommand2(Command cmd) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  removeCommand(javax.microedition.lcdui.Command p0)");
	}

	public void setImage(Image img) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  setImage(javax.microedition.lcdui.Image p0)");
	}

	// A negative timeout cancels the toast
	public void setTimeout(int time) {
		// toast is set only by Alert(String). Until one has run it is null, and there is nothing
		// to time.
		if (toast == null)
			return;
		// The value goes to Toast.setDuration unchanged, where 0 matches Toast.LENGTH_SHORT and 1
		// matches Toast.LENGTH_LONG.
		if (time < 0)
			toast.cancel();
		else
			toast.setDuration(time);
	}

	/**
	 * 0 equals Toast.LENGTH_SHORT, the duration the first toast is made with.
	 */
	public int getDefaultTimeout() {
		return 0;
	}

	public int getTimeout() {
		// Returns a Toast duration constant, not milliseconds. Before any Alert(String) it is the
		// default timeout.
		return toast == null ? getDefaultTimeout() : toast.getDuration();
	}

	public AlertType getType() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  getType()");
		return null;
	}

	public String getString() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  getString()");
		return null;
	}

	public Image getImage() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  getImage()");
		return null;
	}

	public Gauge getIndicator() {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  getIndicator()");
		return null;
	}

	/**
	 * Does not reach the toast; only Alert(String) changes the text that is shown.
	 */
	public void setString(String str) {
		Log.e("Android Wrapper", "Not Implemented! javax/microedition/lcdui/Alert :: public  setString(java.lang.String p0)");
	}
}
