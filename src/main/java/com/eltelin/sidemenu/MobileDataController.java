package com.eltelin.sidemenu;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Mobile data toggle through ConnectivityManager. Only the first context passed to getInstance is
 * kept.
 */
public final class MobileDataController
{

	private Context context;
	private ConnectivityManager connectivityManager;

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
		connectivityManager = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		instance = this;
	}

	private void setMobileData(boolean pBoolean)
	{
		connectivityManager.setMobileDataEnabled(pBoolean);
	}

	public final void toggleMobileData()
	{
		// The live setting is read on every call, so changes made elsewhere are followed.
		if (connectivityManager.getMobileDataEnabled())
		{
			setMobileData(false);
		} else
		{
			setMobileData(true);
		}
	}

	public final int getMobileDataLabel()
	{
		return connectivityManager.getMobileDataEnabled() ? Res.SideMenuLabels.mobile_data_on
				: Res.SideMenuLabels.mobile_data_off;
	}
}
