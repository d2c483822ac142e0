/*
 * Toggles the default Bluetooth adapter and maps its state to an on/off label. The adapter is
 * fetched once, when the single cached controller is built. On a device with no adapter, toggling
 * does nothing and the label reads off.
 */
package com.eltelin.sidemenu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public final class BluetoothController
{
	private Context context;
	private BluetoothAdapter adapter;

	public static BluetoothController instance = null;
	public static BluetoothController getInstance(Context context)
	{
		if (instance == null)
		{
			return new BluetoothController(context);
		} else
		{
			return instance;
		}
	}

	private BluetoothController(Context context)
	{
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		instance = this;
	}
	
	public final void toggleBluetooth()
	{
		if (adapter == null)
			return;
		switch (adapter.getState())
		{
		case BluetoothAdapter.STATE_ON:
			adapter.disable();
			break;
		case BluetoothAdapter.STATE_OFF:
			adapter.enable();
			break;
		// A radio still turning on is switched off, and one turning off is switched on, so a tap
		// reverses the pending change.
		case BluetoothAdapter.STATE_TURNING_ON:
			adapter.disable();
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			adapter.enable();
			break;
		}
	}
	
	public final int getStateLabel()
	{
		if (adapter == null)
			return Res.SideMenuLabels.bluetooth_off;
		switch (adapter.getState())
		{
		case BluetoothAdapter.STATE_ON:
			return Res.SideMenuLabels.bluetooth_on;
		case BluetoothAdapter.STATE_OFF:
			return Res.SideMenuLabels.bluetooth_off;
		// Transitional states are labelled with the state they are heading to, and unknown states
		// show on.
		case BluetoothAdapter.STATE_TURNING_ON:
			return Res.SideMenuLabels.bluetooth_on;
		case BluetoothAdapter.STATE_TURNING_OFF:
			return Res.SideMenuLabels.bluetooth_off;
		default:
			return Res.SideMenuLabels.bluetooth_on;
		}
	}
	
}
