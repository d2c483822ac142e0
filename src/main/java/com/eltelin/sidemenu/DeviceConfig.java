/*
 * Loads a uuid and three device description strings from two app-private preference files when
 * constructed. getUuid reloads both files whenever the cached uuid is null or empty, so a value
 * written after construction is picked up on the next call.
 */
package com.eltelin.sidemenu;

import android.content.Context;
import android.content.SharedPreferences;

public final class DeviceConfig
{

	private String manufacturer;
	private String phoneType;
	private String remark;
	private String uuid;
	private Context context;

	DeviceConfig(Context pContext)
	{
		this.context = pContext;
		loadConfig(pContext);
	}

	private void loadConfig(Context pContext)
	{
		SharedPreferences sp = pContext.getSharedPreferences("RunLog",
				Context.MODE_PRIVATE);
		uuid = sp.getString("uuid", null);
		SharedPreferences sp2 = pContext.getSharedPreferences(
				"yl_plant_unlock_config", Context.MODE_PRIVATE);
		manufacturer = sp2.getString("ylDefManufacturer", null);
		phoneType = sp2.getString("ylDefPhoneType", null);
		remark = sp2.getString("ylDefRemark", null);
	}

	public final String getUuid()
	{
		if (uuid == null || uuid.equalsIgnoreCase(""))
		{
			loadConfig(context);
		}
		return uuid;
	}
}
