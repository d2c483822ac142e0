package com.eltelin.lockmarket.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import com.eltelin.styleable.ResourceIds;
import com.eltelin.unlock.babaqunaer.independent.R;

public final class DeviceInfoConfig {
	public Context context;
	private String tagName = "yldevice";
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;
	public int index = 0;

	public DeviceInfoConfig(Context context) {
		this.context = context; 
	}

	public final void loadConfig() {

		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(
					R.xml.yl_plant_unlock_config);
			AttributeSet attr = Xml.asAttributeSet(parser);
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equalsIgnoreCase(tagName)) {
						TypedArray typedArray = context.obtainStyledAttributes(
								attr, ResourceIds.Styleable.indicatorAttrs);
						String ylDefManufacturer = typedArray.getString(0); 
						String ylDefPhoneType = typedArray.getString(1); 
						String ylDefRemark = typedArray.getString(2); 
						String ylDefPush = typedArray.getString(3);
						typedArray.recycle();
						editor.putString("ylDefManufacturer", ylDefManufacturer);
						editor.putString("ylDefPhoneType", ylDefPhoneType);						
						editor.putString("ylDefRemark", ylDefRemark); 
						editor.putString("ylDefPush", ylDefPush); 	 
					}
					break;
				case XmlPullParser.END_TAG:
					editor.commit();
					break;

				case XmlPullParser.START_DOCUMENT:
					sp = context.getSharedPreferences("yl_plant_unlock_config",
							Context.MODE_PRIVATE);
					editor = sp.edit();
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
		
	}

	public final String[] getConfigValues() {
		String[] deviceInfo = new String[4];
		
		sp = context.getSharedPreferences("yl_plant_unlock_config",
				Context.MODE_PRIVATE);
		if (sp != null) {
			deviceInfo[0] = sp.getString("ylDefManufacturer", "false");
			deviceInfo[1] = sp.getString("ylDefPhoneType", "false");
			deviceInfo[2] = sp.getString("ylDefRemark", "false");
			deviceInfo[3] = sp.getString("ylDefPush", "false");
		}
		
		return deviceInfo;
	}
 
}
