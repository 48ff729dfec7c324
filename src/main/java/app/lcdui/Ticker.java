/*
 * Keeps no text: getString returns null whatever string was given.
 */
package app.lcdui;

public class Ticker {
	public Ticker(String str) {
	}

	public String getString() {
		return null;
	}

	public void setString(String str) {
	}
}
