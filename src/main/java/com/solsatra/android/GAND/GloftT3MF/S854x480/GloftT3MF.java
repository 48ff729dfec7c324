/*
 * Android activity that keeps one shared BoardScreen engine, building and starting it on the first
 * start, resuming it on each start, pausing it on pause and releasing it on destroy.
 */
package com.solsatra.android.GAND.GloftT3MF.S854x480;

import app.lcdui.Display;
import app.midp.activity.GameActivity;
import com.solsatra.android.runtime.AssetStreams;

import java.io.InputStream;

public class GloftT3MF extends GameActivity
{
	public static final InputStream openResource(final Class class1, final String s)
	{
		return AssetStreams.getResourceAsStream(s);
	}

	private void setInstance()
	{
		instance = this;
	}

	@Override
	public void startApp()
	{
		if(init == false)
		{

			init = true;
			setInstance();
		}

		// The engine field is static, so a later start reuses it and a new one is built only when
		// none exists yet or destroyApp has cleared it.
		if (GloftT3MF.engine == null)
		{
			GloftT3MF.engine = new BoardScreen(this, Display.getInstance(this));
			GloftT3MF.engine.startEngine();
		}
		GloftT3MF.engine.resume();

	}

	@Override
	public void pauseApp()
	{
		// Relies on startApp having set engine first.
		GloftT3MF.engine.pause();
	}

	@Override
	public void destroyApp(boolean unconditional)
	{
		// Clearing init makes the next startApp set instance again.
		init = false;
		if (engine != null)
		{
			BoardScreen.release();
			engine = null;
			System.gc();
		}
	}

	public static BoardScreen engine;

	public static GloftT3MF instance = null;
	private boolean init;

}
