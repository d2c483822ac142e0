package com.eltelin.sidemenu;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile data toggle. ConnectivityManager's mobile data calls are gone from the SDK; TelephonyManager
 * reads and sets the same switch. Only the first context passed to getInstance is
 * kept.
 */
public final class MobileDataController
{

	private Context context;
	private TelephonyManager telephonyManager;

	public static MobileDataController instance = null;
	public static MobileDataController getInstance(Context context)
	{
		if (instance == null)
		{
			return new MobileDataController(context);
		} else
		{
			return instance;
		}
	}

	private MobileDataController(Context context)
	{
		this.context = context;
		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		instance = this;
	}

	private void setMobileData(boolean pBoolean)
	{
		telephonyManager.setDataEnabled(pBoolean);
	}

	public final void toggleMobileData()
	{
		// The live setting is read on every call, so changes made elsewhere are followed.
		if (telephonyManager.isDataEnabled())
		{
			setMobileData(false);
		} else
		{
			setMobileData(true);
		}
	}

	public final int getMobileDataLabel()
	{
		return telephonyManager.isDataEnabled() ? Res.SideMenuLabels.mobile_data_on
				: Res.SideMenuLabels.mobile_data_off;
	}
}
