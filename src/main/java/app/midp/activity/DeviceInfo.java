package app.midp.activity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device values asked for by key: the SIM's country and operator, and the OS version.
 */
public class DeviceInfo
{
	private final TelephonyManager telephony;

	DeviceInfo(Context context)
	{
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Null for a key it does not know.
	 */
	public String getString(String key)
	{
		if ("telephonymanager.getsimcountryiso".equals(key))
			return telephony.getSimCountryIso();
		if ("telephonymanager.getsimoperator".equals(key))
			return telephony.getSimOperator();
		if ("telephonymanager.getsimoperatorname".equals(key))
			return telephony.getSimOperatorName();
		return null;
	}

	/**
	 * False for a key it does not know.
	 */
	public boolean getBoolean(String key)
	{
		if ("telephonymanager.issimavailable".equals(key))
			return telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
		if ("firmware.larger4".equals(key))
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		return false;
	}
}
