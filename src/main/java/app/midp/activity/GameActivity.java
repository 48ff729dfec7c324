package app.midp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import app.lcdui.Displayable;
import com.solsatra.android.util.ContextHolder;

/**
 * The activity base of a MIDP-style app: the Android lifecycle drives startApp, pauseApp and
 * destroyApp, and the app reads its properties and the device through it.
 */
public abstract class GameActivity extends Activity
{
	/**
	 * Read when a Displayable's view is made.
	 */
	public static boolean keepScreenOn = true;

	/**
	 * Device queries by key; set in onCreate.
	 */
	public static DeviceInfo platform;

	/**
	 * The Displayable whose view is shown; set by Display.setCurrent.
	 */
	public Displayable currentDisplayable;

	/**
	 * The app properties. A system property of the same name wins over the value here.
	 */
	private static final String[][] APP_PROPERTIES = {
		{ "MIDlet-Version", "1.0.0" },
	};

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Displayables build their views from this context, so it is set before any exists.
		ContextHolder.setContext(this);
		if (System.getProperty("microedition.locale") == null)
			System.setProperty("microedition.locale", Locale.getDefault().toLanguageTag());
		platform = new DeviceInfo(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startApp();
	}

	@Override
	protected void onPause()
	{
		pauseApp();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		destroyApp(true);
		super.onDestroy();
	}

	/**
	 * Null when the property is not set.
	 */
	public String getAppProperty(String key)
	{
		String value = null;
		for (String[] entry : APP_PROPERTIES)
		{
			if (entry[0].equals(key))
				value = entry[1];
		}
		return System.getProperty(key, value);
	}

	public String getProperty(String key)
	{
		return System.getProperty(key);
	}

	/**
	 * The app asks to leave.
	 */
	public void onBack()
	{
		finish();
	}

	/**
	 * Called once the app has loaded; nothing is shown over the game meanwhile, so there is
	 * nothing to take down.
	 */
	public void onLoadingFinished()
	{
	}

	public void openUrl(String url)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openBrowser(String url)
	{
		openUrl(url);
	}
}
